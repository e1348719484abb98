/*
 * Supplies EmojiItem cells for a grid of EmojiBean entries. getView builds a cell only when no
 * recycled view is passed. A new cell takes its own size from layoutWidth and layoutHeight and its
 * icon size from itemWidth and itemHeight. On every call the cell is tagged with its bean and
 * bound through setItemData. The list is held as passed in, so counts and lookups follow any
 * change the caller makes to it.
 */
package com.syneno.function.sticker.emoji.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.syneno.bean.EmojiBean;

import java.util.ArrayList;

/**
 * The adapter for displaying the stickers.
 */
public class EmojiGridAdapter extends ArrayAdapter {
    private Context context;
    private ArrayList<EmojiBean> items;
    private int layoutWidth;
    private int layoutHeight;
    private int itemWidth;
    private int itemHeight;
    public EmojiGridAdapter(Context context,  ArrayList<EmojiBean> items,
                            int layoutWidth, int layoutHeight, int itemWidth, int itemHeight) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return getBeanAt(position);
    }
    /**
     * Positions at or past the end give null instead of throwing; a negative position still
     * reaches items.get.
     */
    public EmojiBean getBeanAt(int pos) {
        return pos < items.size() ? items.get(pos) : null;
    }

    @Override
    public boolean isEmpty() {
        // Checks for null, while getCount reads items directly.
        return items == null || items.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps the layout size it got when it was built; only a new cell receives
        // it.
        if (convertView == null) {
            convertView = new EmojiItem(context, itemWidth, itemHeight);
            final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(layoutWidth, layoutHeight);
            convertView.setLayoutParams(layoutParams);
        }
        final EmojiItem item = (EmojiItem) convertView;
        final EmojiBean info = getBeanAt(position);
        item.setTag(info);
        item.setItemData(info);
        return convertView;
    }
}
