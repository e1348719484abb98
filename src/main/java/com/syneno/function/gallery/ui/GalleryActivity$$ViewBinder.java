/*
 * Connects the gallery screen's clickable views to handler methods on the activity. For each of
 * twelve ids, bind looks up the view in source and attaches a debouncing click listener that calls
 * one no-argument method on the target. Only click handling is set up here; no fields of the
 * target are assigned. unbind does nothing, so the listeners stay attached for as long as the
 * views exist.
 */
package com.syneno.function.gallery.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syneno.R;

public class GalleryActivity$$ViewBinder<T extends GalleryActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup uses findRequiredView, which fails with the given description when the id is not
     * found in source. Every one of these twelve views must therefore exist in the activity's
     * layout, whatever the entrance mode.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.num_layout, "method 'onNumLayoutClicked'");
        // The debouncing listener drops a click that arrives while an earlier debounced click is
        // still being handled. A quick double tap therefore calls the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNumLayoutClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.back, "method 'onBackBtnClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackBtnClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelBtnClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelBtnClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.share, "method 'onShareBtnClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareBtnClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.delete, "method 'onDeleteBtnClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDeleteBtnClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.my_album, "method 'onAlbumBtnClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlbumBtnClicked();
            }
        });
        // Crown and settings are bound like the others, even when initViews has hidden the crown.
        view = finder.findRequiredView(source, R.id.btn_crown, "method 'onAlbumBtnCrown'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlbumBtnCrown();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_settings, "method 'onAlbumBtnSettins'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlbumBtnSettins();
            }
        });
        view = finder.findRequiredView(source, R.id.other_album, "method 'onOtherAlbumBtnClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOtherAlbumBtnClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.secret_vault, "method 'onSecretVaultBtnClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSecretVaultBtnClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.select_next, "method 'onSelectNextBtnClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSelectNextBtnClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.select_delete_all, "method 'onSelectDeleteAllBtnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSelectDeleteAllBtnClick();
            }
        });

    }

    /**
     * Nothing is released here. The listeners remain on the views until the views themselves are
     * discarded.
     */
    @Override
    public void unbind(T target) {
    }
}
