/*
 * Adapts a list of Holder items that can mix share targets and ads. FlowItem entries are view type
 * 1 and are shown through an ad view holder; every other item is type 0 and must be a
 * ShareItemEntry wrapping a ShareItemData. getItemViewType picks the type, createHolder builds the
 * matching holder and bindHolder fills it. ShareIconAdapter extends this class and replaces the
 * holder code.
 */
package com.syneno.function.share.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.absbase.ui.view.AdItemViewHolder;
import com.android.absbase.ui.view.AdViewHolder;
import com.misadex.mediation.core.ads.AdIntentBuilder;
import com.syneno.R;
import com.syneno.ui.adapter.BaseListAdapter;
import com.syneno.ui.flow.feed.FlowItem;
import com.syneno.ui.flow.feed.Holder;
import com.syneno.utils.FontUtils;

public class ShareRecyclerAdapter extends BaseListAdapter<Holder> {

    @Override
    public int getItemViewType(int position) {
        Holder item = (Holder) getData().get(position);
        // For example, a list of [entry, FlowItem, entry] gives the types 0, 1, 0.
        return item instanceof FlowItem ? 1 : 0;
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.share_image_item, null, false);
                holder = new ShareViewHolder(view);
            }
            break;
            case 1: {
                holder = new ShareAdItem(parent.getContext());
            }
            break;
        }
        return holder;
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, int position) {
        final int itemViewType = getItemViewType(position);
        Holder item = data.get(position);
        switch (itemViewType) {
            case 0:
                ShareViewHolder viewHolder = (ShareViewHolder) holder;
                // Any type-0 Holder that is not a ShareItemEntry fails this cast with a
                // ClassCastException.
                ShareImageItem.ShareItemData itemData = ((ShareItemEntry) item).getItem();
                viewHolder.icon.setImageDrawable(itemData.getIcon());
                viewHolder.label.setText(itemData.getLabel());
                // Labels show only when the list has more than 8 items; for example, a grid of 12
                // targets shows labels, while one of 6 shows icons alone.
                if (getItemCount() > 8) {
                    viewHolder.label.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.label.setVisibility(View.GONE);
                }
                break;
            case 1:
                ((ShareAdItem) holder).bindAd((FlowItem) item);
                break;
        }
    }

    @Override
    public long getItemKey(int position) {
        // The key is the position itself, so it changes whenever items shift.
        return position;
    }

    /**
     * Wraps a ShareItemData so it can sit in the adapter's Holder list.
     */
    public static class ShareItemEntry implements Holder<ShareImageItem.ShareItemData> {
        private ShareImageItem.ShareItemData item;

        public ShareImageItem.ShareItemData getItem() {
            return item;
        }

        public void setItem(ShareImageItem.ShareItemData item) {
            this.item = item;
        }
    }

    private class ShareViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_icon);
            label = itemView.findViewById(R.id.share_label);
            FontUtils.applyDefaultFont(label);
        }
    }

    /**
     * Builds its ad view from sc_layout_style_inapp2. bindAd passes an intent built from the
     * FlowItem's page key and page, and layoutAdView adds the store_ad_bg background after the
     * base layout runs, unless there is no ad holder.
     */
    public class ShareAdItem extends AdItemViewHolder {
        public ShareAdItem(Context context) {
            super(context, R.layout.sc_layout_style_inapp2);
        }

        public void bindAd(FlowItem item) {
            bindIntent(AdIntentBuilder.build(item.getPageKey(), item.getPage()));
        }

        @Override
        protected void layoutAdView() {
            super.layoutAdView();
            AdViewHolder adHolder = getAdHolder();
            if (adHolder != null) {
                adHolder.setContentBackground(R.drawable.store_ad_bg);
            }
        }
    }
}
