/*
 * Shows the quick-share strip as icons only. It inherits view types and the data list from
 * ShareRecyclerAdapter and replaces only holder creation and binding. Each item inflates
 * share_icon_item, shows the target's icon with the label hidden, and tints highlighted targets.
 */
package com.syneno.function.share.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.ui.flow.feed.Holder;
import com.syneno.utils.FontUtils;

public class ShareIconAdapter extends ShareRecyclerAdapter {

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same IconViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.share_icon_item, parent, false);
        return new IconViewHolder(view);
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, int position) {
        final int itemViewType = getItemViewType(position);
        Holder item = data.get(position);
        // Only view type 0 is filled here; for type 1 the switch does nothing.
        switch (itemViewType) {
            case 0:
                ShareImageItem.ShareItemData itemData = ((ShareItemEntry) item).getItem();
                IconViewHolder viewHolder = (IconViewHolder) holder;
                viewHolder.icon.setImageDrawable(itemData.getIcon());
                viewHolder.label.setText(itemData.getLabel());
                viewHolder.label.setVisibility(View.GONE);
                // The filter is set or cleared on every bind because holders are recycled;
                // otherwise a reused view could keep a previous item's tint.
                if (itemData.isHighlighted()) {
                    viewHolder.icon.setColorFilter(AppContext.getContext().getResources().getColor(R.color.share_more_btn_color_filter));
                } else {
                    viewHolder.icon.setColorFilter(null);
                }
                break;
        }
    }

    private class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public IconViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_icon_iv);
            label = itemView.findViewById(R.id.share_label);
            // The label is hidden here at creation and again on each bind.
            label.setVisibility(View.GONE);
            FontUtils.applyDefaultFont(label);
        }
    }
}
