/*
 * Shows a list of FilterMeta entries as selectable tiles, each drawn as a resource image, a
 * downsampled file bitmap or a ColorView swatch depending on getSortOrder. createHolder tags every
 * item view with its holder so that selectAt can reach the holder from a clicked view. bindHolder
 * redraws selection from selectedPosition, while selectAt changes the previous and new holders in
 * place without a rebind. Both paths share a weak reference to the last selected holder, and a
 * holder that has been collected is simply skipped. At bind time, each item's visibility and label
 * color follow itemsHidden and transparentText.
 */
package com.syneno.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.absbase.ui.view.RoundImageView;
import com.android.absbase.utils.DimenUtils;
import com.syneno.R;
import com.syneno.db.bean.FilterMeta;
import com.syneno.ui.view.ColorView;
import com.syneno.ui.view.ScaleAnimator;
import com.syneno.utils.BitmapUtils;
import com.syneno.utils.FontUtils;

import java.lang.ref.WeakReference;

public class BackgroundListAdapter extends BaseListAdapter<FilterMeta> {
    /**
     * -1 means nothing is selected, so no position matches it and every bound item draws
     * unselected.
     */
    private int selectedPosition = -1;

    /**
     * Weak, so the adapter never keeps a recycled view alive; when get() returns null,
     * un-highlighting is skipped.
     */
    private WeakReference<BackgroundViewHolder> selectedHolder = new WeakReference<>(null);
    /**
     * Starts true, so items bind INVISIBLE until setItemsHidden(false) is followed by a rebind.
     */
    private boolean itemsHidden = true;
    private boolean transparentText = false;
    /**
     * Integer division halves these dp values; the four are passed in this order to
     * ColorView.setRadii for swatch tiles.
     */
    private int iconRadius = DimenUtils.dp(30.0f) / 2;
    private int iconOffset = DimenUtils.dp(30.0f) / 2;
    private int borderWidth = DimenUtils.dp(2.0f);
    private int labelInset = DimenUtils.dp(15.0f) / 2;
    /**
     * Played only on the newly selected view in selectAt.
     */
    private final ScaleAnimator pressAnimator = new ScaleAnimator(
            1f, .9f, 1.5f, 1.2f, 1.3f);
    /**
     * bindHolder draws the selected item at selectedScale and all others at normalScale; selectAt
     * resets the old item to normalScale but leaves the new item's scale to pressAnimator.
     */
    private float normalScale = 1;
    private float selectedScale = 1.3f;

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int type) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.background_list_item, parent, false);
        BackgroundViewHolder holder = new BackgroundViewHolder(view);
        // The tag lets selectAt recover the holder from the clicked view.
        view.setTag(holder);
        return holder;
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, int position) {
        BackgroundViewHolder bgHolder = (BackgroundViewHolder) holder;
        FilterMeta filterMeta = data.get(position);
        int type = filterMeta.getSortOrder();
        // Stored so that selectAt can branch on type without reading the data list.
        bgHolder.position = position;
        bgHolder.type = type;

        // Reset first because holders are recycled, so a tile cannot keep a previous bitmap or
        // hidden state; a type outside 1 to 4 ends with an empty, visible icon.
        bgHolder.iconView.setImageBitmap(null);
        bgHolder.iconView.setVisibility(View.VISIBLE);
        bgHolder.checkedView.setVisibility(View.GONE);
        if (type == 2) {
            bgHolder.iconView.setImageResource(filterMeta.getScore());
        } else if (type == 1 || type == 4) {
            // setDecodeSize bounds decoding to about 48dp square, so a large file is not loaded at
            // full size; decodeFile returns null for an unreadable path, which leaves the icon
            // empty.
            int target = DimenUtils.dp(48.0f);
            BitmapFactory.Options options = new BitmapFactory.Options();
            BitmapUtils.setDecodeSize(options, target, target);
            Bitmap bitmap = BitmapFactory.decodeFile(filterMeta.getSummary(), options);
            bgHolder.iconView.setImageBitmap(bitmap);
        } else if (type == 3) {
            bgHolder.iconView.setVisibility(View.GONE);
            bgHolder.checkedView.setVisibility(View.VISIBLE);
            bgHolder.checkedView.setRadii(iconRadius, iconOffset, borderWidth, labelInset);
            int color = filterMeta.getRanking();
            bgHolder.checkedView.setColor(color);
        }
        // Selection is reapplied on every bind so that recycling restores or clears it: type 3
        // checks the ColorView, and other types show selectBg.
        if (selectedPosition == position) {
            if (type == 3) {
                bgHolder.checkedView.setChecked(true);
            } else {
                bgHolder.selectBg.setVisibility(View.VISIBLE);
            }
            bgHolder.itemView.setScaleX(selectedScale);
            bgHolder.itemView.setScaleY(selectedScale);
            // Refreshed here so that a later selectAt can reset this holder even if it was rebound
            // after the last click.
            selectedHolder = new WeakReference<>(bgHolder);
        } else {

            if (type == 3) {
                bgHolder.checkedView.setChecked(false);
            } else {
                bgHolder.selectBg.setVisibility(View.GONE);
            }
            bgHolder.itemView.setScaleX(normalScale);
            bgHolder.itemView.setScaleY(normalScale);
        }
        if (itemsHidden) {
            bgHolder.itemView.setVisibility(View.INVISIBLE);
        } else {
            bgHolder.itemView.setVisibility(View.VISIBLE);
        }
        applyTextStyle(bgHolder.nameView);
    }

    /**
     * Transparent mode adds a shadow of radius 10 offset 1px down; otherwise a radius of 0 removes
     * any shadow left on a recycled label.
     */
    private void applyTextStyle(TextView textView) {
        if (transparentText) {
            textView.setTextColor(textView.getResources().getColor(R.color.transparent_bg_text_color));
            textView.setShadowLayer(10, 0, 1, textView.getResources().getColor(R.color
                    .transparent_bg_text_shadow_color));
        } else {
            textView.setTextColor(textView.getResources().getColor(R.color.white_bg_text_color));
            textView.setShadowLayer(0, 0, 0, 0);
        }
    }

    public void setItemsHidden(boolean itemsHidden) {
        this.itemsHidden = itemsHidden;
    }

    /**
     * The position doubles as the item id, so ids shift whenever entries are inserted or removed.
     */
    @Override
    public long getItemKey(int position) {
        return position;
    }

    /**
     * Resets the last selected holder. If the view carries a BackgroundViewHolder tag, it then
     * checks that holder, plays the press animation and records it. With a null or untagged view,
     * only selectedPosition changes, and the new item shows as selected at its next bind. For
     * example, selectPosition(3) unmarks the old tile at once, but item 3 stays unmarked until it
     * is rebound.
     */
    public void selectAt(int position, View needSelectedView) {
        selectedPosition = position;
        BackgroundViewHolder lastHolder = selectedHolder.get();
        if (lastHolder != null) {
            if (lastHolder.type == 3) {
                lastHolder.checkedView.setChecked(false);
            } else {
                lastHolder.selectBg.setVisibility(View.GONE);
            }
            lastHolder.itemView.setScaleX(normalScale);
            lastHolder.itemView.setScaleY(normalScale);
        }
        if (needSelectedView != null) {
            Object tag = needSelectedView.getTag();
            if (tag instanceof BackgroundViewHolder) {
                lastHolder = (BackgroundViewHolder) tag;
                if (lastHolder.type == 3) {

                    lastHolder.checkedView.setChecked(true);
                } else {
                    ((BackgroundViewHolder) tag).selectBg.setVisibility(View.VISIBLE);
                }
                pressAnimator.attachView(lastHolder.itemView)
                        .start();
                selectedHolder = new WeakReference<>(lastHolder);
            }
        }
    }

    public void selectPosition(int position) {
        selectAt(position, null);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder {
        public int type;
        public int position;
        public RoundImageView iconView;
        public ColorView checkedView;
        public TextView nameView;
        public View selectBg;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            checkedView = itemView.findViewById(R.id.color_view);
            nameView = itemView.findViewById(R.id.tv_name);
            FontUtils.applyDefaultFont(nameView);
            selectBg = itemView.findViewById(R.id.select_bg);
        }
    }
}
