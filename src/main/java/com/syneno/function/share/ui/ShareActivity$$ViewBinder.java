/*
 * Wires ShareActivity's views and click handlers from its inflated layout. bind looks up each
 * required view by id, casts three of them into the activity's picture, list and ad-container
 * fields, and attaches debounced click listeners that call onClickBack and onClickContinue. unbind
 * clears the three fields afterwards.
 */
package com.syneno.function.share.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syneno.R;

public class ShareActivity$$ViewBinder<T extends ShareActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if an id is missing, so the layout must contain all five ids; the
   * quoted text names the field or method in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.share_picture_iv, "field 'mSharePicIv'");
    target.mSharePicIv = finder.castView(view, R.id.share_picture_iv, "field 'mSharePicIv'");
    view = finder.findRequiredView(source, R.id.share_rv, "field 'mShareRv'");
    target.mShareRv = finder.castView(view, R.id.share_rv, "field 'mShareRv'");
    view = finder.findRequiredView(source, R.id.ad_content, "field 'mAdLayout'");
    target.mAdLayout = finder.castView(view, R.id.ad_content, "field 'mAdLayout'");
    view = finder.findRequiredView(source, R.id.share_back_iv, "method 'onClickBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickBack();
      }
    });
    view = finder.findRequiredView(source, R.id.share_continue_tv, "method 'onClickContinue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickContinue();
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mSharePicIv = null;
    target.mShareRv = null;
    target.mAdLayout = null;
  }
}
