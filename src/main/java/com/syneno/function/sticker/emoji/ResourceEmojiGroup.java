/*
 * Reads a sticker pack's names and panel layout from the pack's own Resources, looking each value
 * up by resource name in packageName. prepare runs its body only while isPrepared is false. It
 * first calls the parent's prepare and stops if the pack is not loaded. It then stores the names,
 * grid and size values, background color, visibility and icon on the parent's setters, which
 * EmojiManager later reads to build pages and beans.
 */
package com.syneno.function.sticker.emoji;

import com.android.absbase.AppContext;
import com.syneno.R;

public class ResourceEmojiGroup extends StickerPanelConfig {

    /**
     * Protected, so only subclasses or classes in this package create it; the parent receives
     * null.
     */
    protected ResourceEmojiGroup() {
        super(null);
    }

    @Override
    public void prepare() {
        if (!isPrepared()) {
            super.prepare();
            // Returning here leaves names and layout unset; EmojiManager.buildPages skips groups
            // that report not loaded.
            if (!isLoaded()) {
                return;
            }
            //获取表情名字
            int identify = resources.getIdentifier("sticker_name", "array", packageName);
            String[] names = resources.getStringArray(identify);
            setNames(names);

            //获取表情/资源的布局信息
            // column count
            identify = resources.getIdentifier("emoji_col_num", "integer", packageName);
            int colCount = resources.getInteger(identify);
            setColumnCount(colCount);

            // page count
            identify = resources.getIdentifier("emoji_page_num", "integer", packageName);
            // EmojiManager divides the name count by this value to count pages, so a pack value of
            // zero fails there.
            int pageCount = resources.getInteger(identify);
            setPageCount(pageCount);

            // vertical space
            identify = resources.getIdentifier("vertical_spacing", "dimen", packageName);
            int verticalSpacing = resources.getDimensionPixelSize(identify);
            setVerticalSpacing(verticalSpacing);

            // horizontal space
            identify = resources.getIdentifier("horizontal_spacing", "dimen", packageName);
            int horizontalSpacing = resources.getDimensionPixelSize(identify);
            setHorizontalSpacing(horizontalSpacing);

            // emoji width
            identify = resources.getIdentifier("emoji_width", "dimen", packageName);
            int emojiWidth = resources.getDimensionPixelSize(identify);
            setEmojiWidth(emojiWidth);

            // emoji height
            identify = resources.getIdentifier("emoji_Height", "dimen", packageName);
            int emojiHeight = resources.getDimensionPixelSize(identify);
            setEmojiHeight(emojiHeight);

            // item width
            identify = resources.getIdentifier("item_width", "dimen", packageName);
            int itemWidth = resources.getDimensionPixelSize(identify);
            setItemWidth(itemWidth);

            // item height
            identify = resources.getIdentifier("item_height", "dimen", packageName);
            int itemHeight = resources.getDimensionPixelSize(identify);
            setItemHeight(itemHeight);

            // emoji page height
            identify = resources.getIdentifier("page_height", "dimen", packageName);
            int pageHeight = resources.getDimensionPixelSize(identify);
            setPageHeight(pageHeight);

            // edit emoji width
            identify = resources.getIdentifier("edit_emoji_width", "dimen", packageName);
            int editEmojiWidth = resources.getDimensionPixelSize(identify);
            setEditEmojiWidth(editEmojiWidth);

            // edit emoji height
            identify = resources.getIdentifier("edit_emoji_height", "dimen", packageName);
            int editEmojiHeight = resources.getDimensionPixelSize(identify);
            setEditEmojiHeight(editEmojiHeight);

            // background
            identify = resources.getIdentifier("bg_color", "color", packageName);
            // bg_color is the only optional value; without it the app's default panel background
            // color is used.
            if (identify != 0) {
                int color = resources.getColor(identify);
                setBackgroundColor(color);
            } else {
                setBackgroundColor(AppContext.getContext().getResources().getColor(
                        R.color.emoji_pannel_default_background_color));
            }

            // visible
            setVisible(false);

            // icon
            identify = resources.getIdentifier("sticker_icon_name", "string", packageName);
            // The icon is resolved in two steps: a string resource names a drawable, which is then
            // looked up in the same package.
            String iconName = resources.getString(identify);
            identify = resources.getIdentifier(iconName, "drawable", packageName);
            setIconResId(identify);
        }
    }
}
