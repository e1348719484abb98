/*
 * Builds one page per EmojiPageInfo for a view pager. A page whose info has one of the listed
 * types becomes a GridView backed by EmojiGridAdapter, wrapped in a ripple layout and tagged with
 * its position. A type 10 page whose store pack is not installed shows a StickerDetailView
 * instead, cached per package name. Any other type yields null. Refresh is driven by
 * selectedPosition: setSelectedPosition rebuilds only the page tagged with that position, while
 * notifyDataSetChanged clears it so every page is rebuilt.
 */
package com.syneno.function.sticker.emoji.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.absbase.AppContext;
import com.android.absbase.ui.widget.RippleRelativeLayout;
import com.android.absbase.utils.DimenUtils;
import com.syneno.R;
import com.syneno.bean.EmojiPageInfo;
import com.syneno.function.edit.ui.Callbacks;
import com.syneno.function.edit.ui.EmojiBarView;
import com.syneno.function.sticker.StickerDetailView;
import com.syneno.function.sticker.emoji.EmojiManager;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.StoreManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the sticker view pager.
 */
public class EmojiPagerAdapter extends PagerAdapter {
    /**
     * -1 means no single page is targeted, so getItemPosition asks for every page to be rebuilt.
     */
    private int selectedPosition = -1;
    public PagerListener pagerListener;

    public static interface PagerListener {
    }
    /**
     * 22dp converted to pixels once, from the application context, when the class loads.
     */
    public final static int ITEM_ICON_SIZE = DimenUtils.dpToPx(AppContext.getContext(), 22f);
    private Context context;
    private ArrayList<EmojiPageInfo> items;
    private AdapterView.OnItemClickListener itemClickListener;
    private final int kind = 1;
    private final int buttonSize;
    private final int itemSize;
    private final int itemMargin;
    private final int panelPaddingTop;
    private Callbacks.Listener actionListener;
    private EmojiBarView emojiBar = null;
    /**
     * Keyed by package name, so a page instantiated again for the same uninstalled pack reuses its
     * detail view.
     */
    private Map<String, StickerDetailView> detailViews = new HashMap<String, StickerDetailView>();

    public EmojiPagerAdapter(EmojiBarView emojiBarView, Context context,
                             ArrayList<EmojiPageInfo> items, AdapterView.OnItemClickListener itemClickListener,
                             Callbacks.Listener actionListener,
                             PagerListener listener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.actionListener = actionListener;
        this.pagerListener = listener;
        this.items = items;
        final Resources res = this.context.getResources();
        buttonSize = res.getDimensionPixelSize(R.dimen.default_button_size);
        itemSize = res.getDimensionPixelSize(R.dimen.image_edit_emoji_item_size);
        itemMargin = res.getDimensionPixelSize(R.dimen.image_edit_emoji_item_margin);
        panelPaddingTop = res.getDimensionPixelSize(R.dimen.image_edit_emoji_panel_padding_top);
        gridMargin = res.getDimensionPixelSize(R.dimen.default_margin)/2;
        this.emojiBar = emojiBarView;
    }

    public void setItems(ArrayList<EmojiPageInfo> items) {
        this.items = items;
    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    private int highlightIndex = -1;

    public void setHighlightIndex(int index) {
        this.highlightIndex = index;
    }

    /**
     * Half of default_margin, applied on the left and right of each grid.
     */
    private final int gridMargin;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final EmojiPageInfo info = items.get(position);
        View newView = null;
        // Types 1, 2, 3, 4, 7, 8, 10 and 11 get a page; any other type falls through, and null is
        // returned.
        if (info.hasType(1) ||
                info.hasType(3) ||
                info.hasType(7) ||
                info.hasType(4) ||
                info.hasType(2) ||
                info.hasType(8) ||
                info.hasType(11) ||
                info.hasType(10) ) {
            if (info.hasType(10)) {
                EffectBean stickerBean = StoreManager.getInstance().getEffectBean(info.getPackageName());
                if (!StoreManager.getInstance().isInstalled(stickerBean)) {
                    // Pack not installed: show its detail view instead of the grid
                    StickerDetailView view = detailViews.get(info.getPackageName());
                    if (view == null) {
                        view = new StickerDetailView(info.getPackageName(), emojiBar, AppContext.getContext());
                        detailViews.put(info.getPackageName(), view);
                    }
                    // If the cached view is still attached to this container, removing it first
                    // keeps addView from failing on a view that already has a parent.
                    container.removeView(view);
                    // The position tag lets getItemPosition match this page against
                    // selectedPosition.
                    view.setTag(position);
                    container.addView(view);
                    newView = view;
                    return newView;
                }
            }

            final RelativeLayout detailPanel = new RippleRelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams;
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.leftMargin = gridMargin;
            layoutParams.rightMargin = gridMargin;
            GridView grid = new GridView(context);
            grid.setGravity(Gravity.CENTER);
            grid.setNumColumns(info.getNumColumns());
            // The page's EmojiPageInfo supplies both the bean list and the cell and icon sizes, so
            // each page can use its own grid geometry.
            grid.setAdapter(new EmojiGridAdapter(context, EmojiManager.getInstance().getEmojiBeans(info),
                    info.getLayoutWidth(), info.getLayoutHeight(), info.getItemWidth(), info.getItemHeight())
            );
            grid.setOnItemClickListener(itemClickListener);
            // Tagged like the detail view so that getItemPosition treats both kinds of page the
            // same way.
            detailPanel.setTag(position);
            detailPanel.addView(grid, layoutParams);
            container.addView(detailPanel);
            newView = detailPanel;
        }
        return newView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the View that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View paramView, Object paramObject) {
        // Each page serves as its own key object, because instantiateItem returns the view itself.
        return paramView == paramObject;
    }

    @Override
    public void restoreState(Parcelable paramParcelable, ClassLoader paramClassLoader) {

    }

    /**
     * Nothing is saved, and restoreState ignores its input.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Calls the superclass directly, because the overridden notifyDataSetChanged would reset
        // selectedPosition to -1 before the pager asks for item positions.
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing the selection makes getItemPosition return POSITION_NONE for every page, so a
        // general data change rebuilds all of them.
        selectedPosition = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // With selectedPosition 2, the page tagged 2 returns POSITION_NONE and is rebuilt, while
        // pages tagged 0 or 1 stay; with -1, every page is rebuilt.
        if (this.selectedPosition == -1) {
            return POSITION_NONE;
        }
        final View v = (View) object;
        if (v.getTag() != null) {
            int tag = (Integer) v.getTag();
            return tag == this.selectedPosition ? POSITION_NONE : POSITION_UNCHANGED;
        } else {
            // An untagged view is never the selected page, so it is left in place.
            return POSITION_UNCHANGED;
        }
    }
}
