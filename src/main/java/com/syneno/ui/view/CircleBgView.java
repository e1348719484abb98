/*
 * Draws a circle, outlined or filled, in one of two colors picked by a checked flag. setColors
 * resolves the color resources, the paint is created on attach or on the first setFillStyle call,
 * and draw picks the color for the current state on every pass.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.android.absbase.AppContext;

public class CircleBgView extends View {
    private Paint paint;
    private boolean checked;
    private int checkedColor;
    private int uncheckedColor;

    public CircleBgView(Context context) {
        super(context);
    }

    public CircleBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes color resource ids rather than color values and only stores them; they are used from
     * the next draw.
     */
    public void setColors(int unChecked, int checked) {
        uncheckedColor = AppContext.getContext().getResources().getColor(unChecked);
        checkedColor = AppContext.getContext().getResources().getColor(checked);
    }

    @Override
    protected void onAttachedToWindow() {
        // The hardware layer is requested before the base class handles the attach.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        super.onAttachedToWindow();
        initPaint();
    }

    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(uncheckedColor);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(CustomRadioButton.STROKE_WIDTH);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setFillStyle(boolean fill) {
        initPaint();
        if (fill) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (checked) {
            paint.setColor(checkedColor);
        } else {
            paint.setColor(uncheckedColor);
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The radius keeps the stroke inside the view's width: a 40 px wide view with a stroke
        // width of 4 gives center 20 and radius 20 - 2 - 0.5 = 17.5. Only the width is used, so
        // the circle fits a square view.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - CustomRadioButton.STROKE_WIDTH / 2 - 0.5f, paint);
    }
}
