/*
 * Lists EffectBean entries as FontListItem views, with one marked as selected and optionally
 * scaled up. bindHolder passes the selection into FontListItem.bind and remembers the selected
 * view weakly. selectAt toggles the tapped and previously selected views in place, or rebinds
 * everything when no view is given.
 */
package com.syneno.ui.font;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syneno.function.store.EffectBean;
import com.syneno.ui.adapter.BaseListAdapter;

import java.lang.ref.WeakReference;

public class FontListAdapter extends BaseListAdapter<EffectBean> {
    /**
     * Starts at 0, so the first entry is selected before any tap.
     */
    private int selectedPosition = 0;
    /**
     * When true, binding draws the selected item at 1.1 scale and resets others to 1; when false,
     * scale is left untouched.
     */
    private boolean scaleSelected;
    private WeakReference<View> selectedView;


    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int type) {

        return new FontViewHolder(new FontListItem(parent.getContext()));
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, final int position) throws
            PackageManager.NameNotFoundException {

        FontViewHolder fontViewHolder = (FontViewHolder) holder;
        EffectBean effectBean = getData().get(position);
        ((FontListItem) fontViewHolder.itemView).bind(effectBean, position == selectedPosition);
        if (position == selectedPosition) {
            // Remembered so that selectAt can unmark this view without a rebind.
            selectedView = new WeakReference<>(fontViewHolder.itemView);
            if (scaleSelected) {
                fontViewHolder.itemView.setScaleX(1.1f);
                fontViewHolder.itemView.setScaleY(1.1f);
            }
        } else if (scaleSelected) {

            fontViewHolder.itemView.setScaleX(1f);
            fontViewHolder.itemView.setScaleY(1f);
        }

    }

    @Override
    public long getItemKey(int position) {
        return position;
    }

    /**
     * Does nothing for the current position. Given a view, which must be a FontListItem, it marks
     * that view first, then unmarks the old view and resets its scale to 1; the new view's scale
     * is not raised here.
     */
    public void selectAt(int position, View needSelectedView) {
        if(position!=selectedPosition) {
            selectedPosition = position;
            if (needSelectedView == null) {
                notifyDataSetChanged();
            } else {

                ((FontListItem) needSelectedView).setSel(true);
                if (selectedView != null && selectedView.get() != null) {
                    ((FontListItem) selectedView.get()).setSel(false);
                    selectedView.get().setScaleX(1f);
                    selectedView.get().setScaleY(1f);
                }
                selectedView = new WeakReference<>(needSelectedView);


            }
        }
    }

    private class FontViewHolder extends RecyclerView.ViewHolder {

        public FontViewHolder(View itemView) {
            super(itemView);
        }


    }
}
