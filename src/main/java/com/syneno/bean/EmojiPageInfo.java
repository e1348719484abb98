/*
 * Holds one sticker page's grid geometry and its cached beans. The short constructor fills a
 * 5-column, 15-item page from app dimensions. The long one takes the cell and icon sizes under
 * crossed names. setBeans caches the list, and the dirty flag says whether it must be built again.
 */
package com.syneno.bean;

import com.android.absbase.AppContext;
import com.syneno.R;

import java.util.ArrayList;

/**
 * One page of the sticker panel's pager. Types: 1 built-in set, 3 resource group, 4 plugin pack,
 * 7 recent stickers, 10 store pack not yet installed. The layout size is a grid cell, the item
 * size the sticker icon inside it. The beans are cached here until the page is marked dirty.
 */
public class EmojiPageInfo {
    private final int type;
    private final int pageIndex;
    private final String key;
    private final int numColumns;
    private final int pageSize;
    private final int layoutWidth;
    private final int layoutHeight;
    private final int itemWidth;
    private final int itemHeight;
    private ArrayList<EmojiBean> beans;
    /**
     * Starts true, since a new page has no beans yet.
     */
    private boolean dirty = true;

    /**
     * Pages without a pack config of their own (the recent page) use the built-in emoji grid.
     */
    public EmojiPageInfo(int type, int pageIndex, String key) {
        // 5 columns and 15 per page make three full rows. The cell is default_button_size and the
        // icon image_edit_emoji_item_size, with no spacing.
        this(type, pageIndex, key, 5, 15, 0, 0,
                dimen(R.dimen.image_edit_emoji_item_size), dimen(R.dimen.image_edit_emoji_item_size),
                dimen(R.dimen.default_button_size), dimen(R.dimen.default_button_size), 0, 0);
    }

    public EmojiPageInfo(int type, int pageIndex, String key, int numColumns, int pageSize, int vSpacing,
                         int hSpacing, int emojiWidth, int emojiHeight, int itemWidth, int itemHeight,
                         int pageHeight, int bgColor) {
        this.type = type;
        this.pageIndex = pageIndex;
        this.key = key;
        this.numColumns = numColumns;
        this.pageSize = pageSize;
        // The constructor's itemWidth/itemHeight are the cell and land in
        // layoutWidth/layoutHeight, while emojiWidth/emojiHeight land in itemWidth/itemHeight. A
        // cell of 60 and an icon of 48 give getLayoutWidth 60 and getItemWidth 48.
        this.layoutWidth = itemWidth;
        this.layoutHeight = itemHeight;
        this.itemWidth = emojiWidth;
        this.itemHeight = emojiHeight;
    }

    private static int dimen(int id) {
        // Needs AppContext to hold a context before the short constructor runs; the size is
        // rounded to whole pixels.
        return AppContext.getContext().getResources().getDimensionPixelSize(id);
    }

    public boolean isType(int type) {
        return this.type == type;
    }

    public boolean hasType(int type) {
        // The same test as isType, under a second name.
        return isType(type);
    }

    public String getKey() {
        return key;
    }

    public String getPackageName() {
        // The key doubles as the pack's package name; both getters return it.
        return key;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public ArrayList<EmojiBean> getBeans() {
        return beans;
    }

    public void setBeans(ArrayList<EmojiBean> beans) {
        // The list is kept as passed, so later changes to it show through getBeans; dirty is not
        // cleared here.
        this.beans = beans;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
