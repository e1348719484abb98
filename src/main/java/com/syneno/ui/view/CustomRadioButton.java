/*
 * Draws a RadioButton entirely by itself: onDraw never calls the superclass, so the standard
 * button and text are replaced. Type -1 draws a colored circle, type 0 draws a bitmap stretched
 * over the view, and any other type draws nothing. readAttributes loads color, type, image and the
 * decoded bitmap from XML during construction. The setters change these fields later, and
 * setChecked forces a redraw because the circle's form depends on the checked state.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.android.absbase.AppContext;
import com.android.absbase.utils.DimenUtils;
import com.syneno.R;

public class CustomRadioButton extends RadioButton {

    private Bitmap bitmap;
    private Rect bitmapBounds;

    private Paint basePaint = new Paint();

    private int color = Color.BLACK;

    private boolean colorCircle;
    /**
     * Computed when the class loads, so AppContext.get() is called before any instance exists, and
     * the value is shared by all instances.
     */
    public static final int STROKE_WIDTH = DimenUtils.dpToPx(AppContext.get(), 3.0f);
    private static Paint strokePaint;
    private static Paint fillPaint;
    private static Rect outerRect;
    private static Rect innerRect;

    private Paint colorPaint;

    // 0为图片，-1为颜色
    private int type = 0;

    private int image = -1;

    static {
        // The static paints are built once per class load, so the accent color comes from the
        // resources available at that moment.
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(AppContext.get().getResources().getColor(R.color.accent_color));
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeWidth(STROKE_WIDTH);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
        }
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setColor(0x00455A64);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setAlpha(179);
        }
    }

    private float borderWidth;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getType() {
        return type;
    }

    public int getImage() {
        return image;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bmp) {
        this.bitmap = bmp;
        postInvalidate();
    }

    public void setType(int type) {
        this.type = type;
    }

    public CustomRadioButton(Context context) {
        this(context, null);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomRadioButton);
        color = attributes.getColor(0, 0xB3455A64);
        // When the attribute is absent the type becomes -1 (circle), overriding the field's
        // initial 0.
        type = attributes.getInt(1, -1);
        image = attributes.getResourceId(2, -1);
        bitmap = BitmapFactory.decodeResource(getResources(), image);
        colorCircle = attributes.getBoolean(3, true);
        colorPaint = new Paint();
        colorPaint.setColor(color);
        colorPaint.setStyle(Paint.Style.FILL);
        colorPaint.setAntiAlias(true);

        basePaint.setStyle(Paint.Style.FILL);
        basePaint.setAntiAlias(true);
        attributes.recycle();
    }

    public void setColorValue(int color) {
        this.color = color;
        colorPaint.setColor(this.color);
    }

    public void setColorType(int type) {
        this.type = type;
    }

    /**
     * Neither setColorImage overload invalidates, so the new bitmap only shows on the next draw;
     * this one decodes the resource synchronously.
     */
    public void setColorImage(int image) {
        this.image = image;
        this.bitmap = BitmapFactory.decodeResource(this.getResources(), this.image);
    }

    public void setColorImage(Bitmap bmp) {
        this.bitmap = bmp;
    }

    public void setColorCircle(boolean colorCircle) {
        this.colorCircle = colorCircle;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // innerRect and outerRect are static, so they take the size of the first instance drawn
        // and are shared unchanged by later instances.
        if (innerRect == null) {
            innerRect = new Rect(2, 2, width - 2, height - 2);
        }

        if (outerRect == null) {
            outerRect = new Rect(0, 0, width - 1, height - 1);
        }

        if (type == -1) {
            // The halves are computed as ints before becoming floats, and the radius uses width,
            // so the circle assumes a square view; a width of 100 gives center 50,50 and inner
            // radius 25.
            float cx = width / 2, cy = height / 2, radius = width / 4;
            if (borderWidth == 0) {
                // Converted from 2dp on the first circle draw and then kept.
                borderWidth = DimenUtils.dpToPx(2.0f);
            }
            if (isChecked()) {
                // The style is reset on every draw because the checked branch leaves colorPaint in
                // STROKE mode.
                colorPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, radius, colorPaint);

                colorPaint.setStyle(Paint.Style.STROKE);
                colorPaint.setStrokeWidth(borderWidth);
                // The ring's radius is inset by half the stroke so its outer edge meets the view
                // edge; with width 100 and a 6 px border it is centered at 47 and spans 44 to 50.
                canvas.drawCircle(cx, cy, (width - borderWidth) / 2, colorPaint);
            } else {
                colorPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, width / 2, colorPaint);
            }
            return;
        }

        if (type == 0 && bitmap != null) {
            // Allocated once; afterwards only right and bottom change, since left and top stay 0.
            if (bitmapBounds == null) {
                bitmapBounds = new Rect(0, 0, width, height);
            } else {
                bitmapBounds.right = width;
                bitmapBounds.bottom = height;
            }
            // A null source rect draws the whole bitmap scaled to fill the view, ignoring its
            // aspect ratio.
            canvas.drawBitmap(bitmap, null, bitmapBounds, null);
        }
    }

}
