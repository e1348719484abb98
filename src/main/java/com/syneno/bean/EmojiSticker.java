/*
 * Turns a picked EmojiBean into an ImageLayer. EmojiManager supplies the bitmap, the layer is
 * centred on the given bound, and its scale fits the bitmap inside the bean's edit size. The
 * getters at the end expose ImageLayer's fade, texture, blur and brush values under paint names.
 */
package com.syneno.bean;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.syneno.function.edit.ImageLayer;
import com.syneno.function.sticker.emoji.EmojiManager;

/**
 * A picture sticker picked in the sticker panel: an ImageLayer holding the sticker's bitmap, placed
 * at the centre of the bound at the sticker's edit size, which the cut-out editor can paint on.
 */
public class EmojiSticker extends ImageLayer {
    /** Touch radius of the corner handles. */
    public static final float HANDLE_RADIUS = BUTTON_SIZE;

    private final EmojiBean source;

    public EmojiSticker(RectF bound, EmojiBean bean) {
        // The bitmap is fetched in this delegating call because Java allows no statement before
        // the super call.
        this(bound, bean, EmojiManager.getInstance().getBitmap(bean));
    }

    private EmojiSticker(RectF bound, EmojiBean bean, Bitmap bitmap) {
        // Rotation 0, centred on the bound: a bound from (0,0) to (200,100) puts the sticker at
        // (100,50).
        super(bound.centerX(), bound.centerY(), bitmap, 0f, fitScale(bean, bitmap));
        this.source = bean;
    }

    /** The scale that fits the bitmap into the sticker's edit size, keeping its aspect ratio. */
    private static float fitScale(EmojiBean bean, Bitmap bitmap) {
        // With no edit size the bitmap keeps its own size, at scale 1.
        if (bean.getEditWidth() <= 0 || bean.getEditHeight() <= 0) {
            return 1f;
        }
        // The smaller ratio wins so both sides fit: an edit size of 100×100 on a 200×50 bitmap
        // gives min(0.5, 2) = 0.5, which draws it at 100×25.
        return Math.min((float) bean.getEditWidth() / bitmap.getWidth(),
                (float) bean.getEditHeight() / bitmap.getHeight());
    }

    public EmojiBean getSource() {
        return source;
    }

    @Override
    public int getType() {
        return 1;
    }

    public float getAlpha() {
        return getFade();
    }

    public int getPaintMode() {
        return getTextureMode();
    }

    public int getPaintStyle() {
        return getBlurMode();
    }

    public int getPaintSize() {
        return getBrushSize();
    }
}
