/*
 * A grid cell that inflates the emoji_item layout into itself and gives the icon view the pixel
 * size it is asked for. It hands its bean to EmojiManager.bindItem for display, and setIconBitmap
 * lets the icon image be set directly.
 */
package com.syneno.function.sticker.emoji.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syneno.R;
import com.syneno.bean.EmojiBean;
import com.syneno.function.sticker.emoji.EmojiManager;

public class EmojiItem extends RelativeLayout {
    private EmojiBean itemData;
    public ImageView iconView;

    public EmojiItem(Context context, int iconWidth, int iconHeight) {
        super(context);
        init(iconWidth, iconHeight);
    }

    private void init(int iconWidth, int iconHeight) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.emoji_item, this, true);
        setBackgroundResource(R.drawable.emoji_item_selector);
        iconView = findViewById(R.id.emoji);
        // Because the layout is inflated with this view as root, the icon's params are
        // RelativeLayout params, so the cast holds.
        LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
        layoutParams.width = iconWidth;
        layoutParams.height = iconHeight;
        iconView.setLayoutParams(layoutParams);
    }

    public EmojiBean getItemData() {
        return itemData;
    }

    public void setItemData(EmojiBean data) {
        this.itemData = data;
        EmojiManager.getInstance().bindItem(this, data);
    }

    public void setIconBitmap(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }
}
