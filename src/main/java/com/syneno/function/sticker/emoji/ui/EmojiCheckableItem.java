/*
 * A RelativeLayout that holds one CheckableImageView filling it. The icon is loaded by
 * EmojiManager from the package name, and the checked state is passed straight to that image view.
 */
package com.syneno.function.sticker.emoji.ui;

import android.content.Context;
import android.widget.RelativeLayout;

import com.syneno.function.sticker.emoji.EmojiManager;
import com.syneno.ui.view.CheckableImageView;

public class EmojiCheckableItem extends RelativeLayout {
    private CheckableImageView imageView;
    private String packageName;

    public EmojiCheckableItem(Context context) {
        super(context);
        imageView = new CheckableImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The name is kept for getPackageName and also handed to EmojiManager, which is asked to fill
     * the image view with the matching icon.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
        EmojiManager.getInstance().loadIconInto(packageName, imageView);
    }

    public void setChecked(boolean checked) {
        imageView.setChecked(checked);
    }
}
