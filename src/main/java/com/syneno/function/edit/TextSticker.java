/*
 * Renders a string of one or more lines into a padded bitmap and keeps it as the item's picture,
 * rendering again whenever the text, colours or font change. Each change goes through update,
 * which measures the current on-screen zoom against the old bitmap before replacing it. The item
 * therefore keeps its centre and scale while its size follows the new text. Style mode and colour
 * index are only stored for the editing UI and never affect rendering.
 */
package com.syneno.function.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.android.absbase.AppContext;
import com.android.absbase.utils.DimenUtils;

/**
 * A text item: the text is rendered with its colours, style mode and font into a bitmap, which the
 * layer draws in its rect. Style modes follow TextBarView: 0 plain text, 1 text on the chosen
 * colour, 2 on gray, 3 on black; the background colour comes with setColors. A re-render keeps the
 * centre and the current zoom.
 */
public class TextSticker extends ImageLayer {
    /**
     * Fixed text size in pixels, converted from 28 sp once when the class loads, so AppContext
     * must already hold a context by then.
     */
    private static final float TEXT_SIZE = DimenUtils.spToPx(AppContext.getContext(), 28);
    /**
     * Half the text size, used both as the margin around the text and as the corner radius of the
     * background.
     */
    private static final float PADDING = TEXT_SIZE / 2;

    private String text;
    private int textColor;
    private int bgColor = Color.TRANSPARENT;
    private int styleMode;
    /** The colour index TextBarView reports; CollageActivity hands it back to applyState. */
    private int layerIndex;
    private Typeface typeface = Typeface.DEFAULT;
    private String fontName;
    private boolean flipped;
    private Bitmap textBitmap;

    public TextSticker(String text, float cx, float cy, int color) {
        // The first render uses a transparent background and the default typeface, the same values
        // the fields start with.
        this(text, cx, cy, color, render(text, color, Color.TRANSPARENT, Typeface.DEFAULT));
    }

    private TextSticker(String text, float cx, float cy, int color, Bitmap bitmap) {
        super(cx, cy, bitmap, 0f, 1f);
        this.text = text;
        this.textColor = color;
        this.textBitmap = bitmap;
    }

    private static Bitmap render(String text, int color, int bgColor, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        paint.setTypeface(typeface);
        paint.setColor(color);
        // A limit of -1 keeps trailing empty strings, so "hi\n" gives two lines and the bitmap
        // leaves room for the empty last line.
        String[] lines = text.split("\n", -1);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        int w = (int) Math.ceil(width + 2 * PADDING);
        // For example, a widest line of 100 px, a line height of 40 px, two lines and a padding of
        // 20 give a 140 by 120 bitmap.
        int h = (int) Math.ceil(lineHeight * lines.length + 2 * PADDING);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A fully transparent background colour skips the rounded rect, leaving only text on a
        // clear bitmap.
        if (Color.alpha(bgColor) != 0) {
            Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
            bg.setColor(bgColor);
            canvas.drawRoundRect(new RectF(0, 0, w, h), PADDING, PADDING, bg);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < lines.length; i++) {
            // Ascent is negative, so subtracting it puts the top of line i at PADDING plus i line
            // heights; centre alignment at w / 2 centres each line on its own.
            canvas.drawText(lines[i], w / 2f, PADDING + i * lineHeight - fm.ascent, paint);
        }
        return bitmap;
    }

    private void update() {
        Bitmap bitmap = render(text, textColor, bgColor, typeface);
        // Zoom is the shown width over the old bitmap's width. For example, bounds 280 px wide on
        // a 140 px bitmap give 2, so a new 160 px bitmap gets bounds 320 px wide around the same
        // centre.
        float zoom = textBitmap == null ? 1f : bounds.width() / textBitmap.getWidth();
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        float halfW = bitmap.getWidth() * zoom / 2;
        float halfH = bitmap.getHeight() * zoom / 2;
        bounds.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
        // The display bounds and handle rects are reset from the new bounds, so they match the new
        // size at once.
        displayBounds.set(bounds);
        updateHandles();
        // The old bitmap is recycled only after its width was read for the zoom.
        if (textBitmap != null) {
            textBitmap.recycle();
        }
        textBitmap = bitmap;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public Bitmap getBitmap() {
        return textBitmap;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        update();
    }

    /** A flipped text is hidden, e.g. while it is being edited in the input window. */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    @Override
    public boolean isFlipped() {
        return flipped;
    }

    public void setColors(int textColor, int bgColor) {
        this.textColor = textColor;
        this.bgColor = bgColor;
        update();
    }

    public void setStyleMode(int styleMode) {
        // Only stored and nothing is rendered again, so the background for a mode must arrive
        // through setColors.
        this.styleMode = styleMode;
    }

    public int getStyleMode() {
        return styleMode;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setFont(Typeface typeface, String fontName) {
        // A null typeface falls back to the default, while the font name is stored as given, even
        // when null.
        this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
        this.fontName = fontName;
        update();
    }

    public String getFontName() {
        return fontName;
    }

    @Override
    public void recycle() {
        super.recycle();
        // The isRecycled check keeps the text bitmap from being recycled twice.
        if (textBitmap != null && !textBitmap.isRecycled()) {
            textBitmap.recycle();
        }
    }
}
