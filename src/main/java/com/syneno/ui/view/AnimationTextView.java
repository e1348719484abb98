/*
 * Custom view that strokes a rectangle around its bounds and draws one line of text centered in a
 * band along its bottom edge. A progress value from 0 to 100 raises the band's top and thickens
 * the stroke toward the full width. Attributes are read in the constructor, while paints, bounds
 * and the StaticLayout are built once, on the first changed layout. Before that, setters just
 * store values; afterwards each rebuilds the parts it affects and invalidates.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.syneno.R;
import com.syneno.utils.ViewRectUtils;

public class AnimationTextView extends View {

    private RectF borderRect;
    private RectF viewBounds;
    private Paint borderPaint;
    private int textColor;
    private TextPaint textPaint;
    private Paint bgPaint;
    private RectF textBounds;
    private int textSize;
    private int barPadding;
    private int maxTextWidth;
    private float textX;
    private float textY;
    private float textWidth;
    private String text;
    private boolean drawText = true;
    private int bgColor;
    private float strokeWidth;
    private int progress = 0;
    private float borderWidth;

    /**
     * Set once by initLayout; gates drawing and decides whether setters only store values or also
     * rebuild paints and layout.
     */
    private boolean initialized = false;
    private boolean progressEnabled = true;
    private StaticLayout staticLayout;

    public AnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first layout the rectangle, paints and StaticLayout are still null.
        if (!initialized) {
            return;
        }
        canvas.drawRect(borderRect, borderPaint); //Draw surrounded rectangle.
        if (drawText && staticLayout != null) {
            int save = canvas.save();
            // StaticLayout draws at its own origin, so the canvas is moved to the text position
            // and restored afterwards so the offset does not affect later drawing.
            canvas.translate(textX, textY);
            staticLayout.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // initLayout returns at once after its first run, so bounds and text position are computed
        // from the first laid-out size only.
        if (changed)
            this.initLayout();
    }

    private void readAttributes(AttributeSet attrs) {
        this.setWillNotDraw(false);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        Resources res = this.getResources();
        if (attrs != null) {
            // Values are read by positional index, so these numbers must match the order of
            // attributes in the AnimationTextView styleable.
            TypedArray a = this.getResources().obtainAttributes(attrs, R.styleable.AnimationTextView);
            this.textColor = a.getColor(0, Color.WHITE);
            this.bgColor = a.getColor(2, Color.TRANSPARENT);
            this.textSize = a.getDimensionPixelSize(1, res.getDimensionPixelSize(R.dimen.image_edit_seekbar_num_size));
            this.barPadding = a.getDimensionPixelSize(4, 0);
            this.maxTextWidth = a.getDimensionPixelSize(3, 0);
            this.borderWidth = a.getDimensionPixelSize(5, res.getDimensionPixelSize(R.dimen.animation_textview_border_width));
            a.recycle();
        } else {
            this.textColor = Color.WHITE;
            this.bgColor = Color.TRANSPARENT;
            this.textSize = res.getDimensionPixelSize(R.dimen.image_edit_seekbar_num_size);
            this.barPadding = 0;
            this.maxTextWidth = 0;
            this.borderWidth = res.getDimensionPixelSize(R.dimen.animation_textview_border_width);
        }
        // Stroke starts at the plain border width, matching progress 0.
        strokeWidth = borderWidth;
        this.text = "";
    }

    private void initLayout() {
        if (initialized) {
            return;
        }
        initialized = true;
        viewBounds = ViewRectUtils.getViewRect(this);
        // Text band spans the full width and the bottom barPadding pixels.
        textBounds = new RectF(0, viewBounds.height() - barPadding, viewBounds.width(), viewBounds.height());

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setShadowLayer(3, 0, 0, Color.BLACK);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);

        if (progress != 0) {
            // Applies a progress set before layout. Example: height 200, barPadding 40, progress
            // 50 gives top = 200 - (160 / 100 * 50 + 40) = 80, and at 100 the band covers the
            // whole height. With width 100 and borderWidth 4 the stroke becomes 96 / 100 * 50 + 4
            // = 52.
            textBounds.top = viewBounds.height() - ((viewBounds.height() - barPadding) / 100f * progress + barPadding);
            strokeWidth = (viewBounds.width() - borderWidth) / 100f * progress + borderWidth;
        }

        borderRect = new RectF();
        borderRect.set(0f, 0f, viewBounds.width(), viewBounds.height());
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(bgColor);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        textWidth = StaticLayout.getDesiredWidth(text, textPaint);

        // Layout width is the measured text width plus one pixel so the single line fits
        // unwrapped; longer text is cut with an end ellipsis at maxTextWidth minus the border
        // width.
        staticLayout = new StaticLayout(text, 0, text.length(), textPaint,
                (int) (textWidth + 1f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false, TextUtils.TruncateAt.END, maxTextWidth - (int) borderWidth);
        int textHeight = staticLayout.getHeight();
        textX = textBounds.left + ((textBounds.width() - textWidth) / 2f);
        // Text wider than the band would get a negative x, e.g. band 100 and text 120 give -10; it
        // is held at half the border width instead.
        textX = Math.max(textX, borderWidth / 2);
        textY = textBounds.top + ((textBounds.height() - textHeight) / 2f);

        invalidate();
    }

    public void setText(String text) {
        // Null and empty both become an empty string, so StaticLayout always gets a non-null text.
        if (TextUtils.isEmpty(text)) {
            this.text = "";
        } else {
            this.text = text;
        }
        if (initialized) {
            textWidth = StaticLayout.getDesiredWidth(this.text, textPaint);
            staticLayout = new StaticLayout(this.text, 0, this.text.length(), textPaint,
                    (int) (textWidth + 1f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false, TextUtils.TruncateAt.END, maxTextWidth - (int) borderWidth);
            int textHeight = staticLayout.getHeight();
            textX = textBounds.left + ((textBounds.width() - textWidth) / 2);
            textX = Math.max(textX, borderWidth / 2);
            textY = textBounds.top + ((textBounds.height() - textHeight) / 2f);
            invalidate();
        }
    }

    public void setTextColor(int color) {
        this.textColor = color;
        if (initialized) {
            textPaint.setColor(this.textColor);
            textWidth = StaticLayout.getDesiredWidth(this.text, textPaint);
            // Only the color changed, so the text position is kept.
            staticLayout = new StaticLayout(this.text, 0, this.text.length(), textPaint,
                    (int) (textWidth + 1f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false, TextUtils.TruncateAt.END, maxTextWidth - (int) borderWidth);
            invalidate();
        }
    }

    public void setBgColor(int color) {
        this.bgColor = color;
        if (initialized) {
            bgPaint.setColor(this.bgColor);
            // The border stroke uses the background color, so this recolors the drawn rectangle.
            borderPaint.setColor(this.bgColor);
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Ignored while progressEnabled is false; it starts true.
        if (!progressEnabled) {
            return;
        }
        // Stored even before layout so initLayout can apply it later.
        this.progress = progress;
        if (initialized) {
            // Same formulas as initLayout; only the vertical position and the stroke change, so
            // textX stays.
            textBounds.top = viewBounds.height() - ((viewBounds.height() - barPadding) / 100f * this.progress + barPadding);
            strokeWidth = (viewBounds.width() - borderWidth) / 100f * this.progress + borderWidth;
            borderPaint.setStrokeWidth(strokeWidth);
            int textHeight = staticLayout.getHeight();

            textY = textBounds.top + ((textBounds.height() - textHeight) / 2f);

            invalidate();
        }
    }
}
