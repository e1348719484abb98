/*
 * Shows a row of color swatches, one ColorView per Integer color, with one swatch checked at a
 * time. bindHolder sets margins and the checked state from selectedPosition and records the
 * checked holder weakly. selectAt either flips the old and new views directly, when given the
 * tapped view, or falls back to rebinding everything. selectPosition unchecks the remembered
 * holder and rebinds only the new position.
 */
package com.syneno.ui.font;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.absbase.utils.DimenUtils;
import com.syneno.ui.adapter.BaseListAdapter;
import com.syneno.ui.view.ColorView;

import java.lang.ref.WeakReference;

public class ColorListAdapter extends BaseListAdapter<Integer> {
    /**
     * Starts at 0, so the first swatch is checked before any selection is made.
     */
    private int selectedPosition = 0;

    private WeakReference<ColorViewHolder> selectedHolder = new WeakReference<>(null);

    private int swatchSize = DimenUtils.dp(40.0f);
    private int itemWidth = swatchSize;
    private int edgeMargin = DimenUtils.dp(20.0f);
    private int paddingLeft = DimenUtils.dp(24.0f) / 2;
    /**
     * Half the item width; passed as the second setRadii argument.
     */
    private int paddingTop = itemWidth / 2;
    private int borderWidth = DimenUtils.dp(2.0f);
    private int paddingBottom = DimenUtils.dp(18.0f) / 2;

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int type) {
        // Built in code with no layout params; bindHolder supplies them on the first bind.
        ColorView colorView = new ColorView(parent.getContext());
        ColorViewHolder holder = new ColorViewHolder(colorView);
        colorView.setTag(holder);
        return holder;
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder colorHolder = (ColorViewHolder) holder;
        colorHolder.position = position;
        int color = getData().get(position);
        ColorView cv = ((ColorViewHolder) holder).colorView;
        ViewGroup.LayoutParams params = cv.getLayoutParams();
        // A fresh view has no params yet, so it gets margin params swatchSize wide and matching
        // the parent's height.
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            cv.setLayoutParams(params);
        }

        // Every item gets a left margin, and only the last item adds a right margin, so the row
        // ends with the same gap as it starts.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = edgeMargin;
            if (position == getData().size() - 1) {
                ((ViewGroup.MarginLayoutParams) params).rightMargin = edgeMargin;
            }
        }

        cv.setRadii(paddingLeft, paddingTop, borderWidth, paddingBottom);

        cv.setColor(color);
        // Binding the checked position refreshes the weak reference, so selectAt and
        // selectPosition can later uncheck this holder.
        if (position == selectedPosition) {
            selectedHolder = new WeakReference<>(colorHolder);
            cv.setChecked(true);
        } else {
            cv.setChecked(false);
        }
    }

    @Override
    public long getItemKey(int position) {
        return position;
    }

    /**
     * Does nothing for the current position. With a null view, every item rebinds. Otherwise the
     * remembered holder is unchecked, and the tapped view's holder, found through its tag, is
     * checked and remembered. If the tag is not a ColorViewHolder, the old holder is remembered
     * again.
     */
    public void selectAt(int position, View needSelectedView) {
        if (position != selectedPosition) {
            selectedPosition = position;
            if (needSelectedView == null) {
                notifyDataSetChanged();
            } else {
                ColorViewHolder selectedHolder = this.selectedHolder.get();
                if (selectedHolder != null) {
                    selectedHolder.colorView.setChecked(false);
                }
                Object tag = needSelectedView.getTag();
                if (tag instanceof ColorViewHolder) {
                    selectedHolder = (ColorViewHolder) tag;
                    selectedHolder.colorView.setChecked(true);
                }
                this.selectedHolder = new WeakReference<>(selectedHolder);
            }
        }
    }

    /**
     * Unlike selectAt, this runs even for the current position: it unchecks the old swatch
     * directly through the weak reference and rebinds only the new position.
     */
    public void selectPosition(int positionEffect) {
        selectedPosition = positionEffect;

        ColorViewHolder selectedHolder = this.selectedHolder.get();
        if (selectedHolder != null) {
            selectedHolder.colorView.setChecked(false);
        }
        notifyItemChanged(positionEffect);
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder {

        public ColorView colorView;
        public int position;

        public ColorViewHolder(ColorView itemView) {
            super(itemView);
            colorView = itemView;
        }


    }
}
