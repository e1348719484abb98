/*
 * Draws a colour swatch circle centred in the view: a plain filled circle when unchecked, or a
 * smaller filled circle inside a ring when checked. Sizes come from setRadii and the colour from
 * setColor, and both states share one paint.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 颜色选择控件
 */
public class ColorView extends View {
    private int color;
    private Paint paint;
    private boolean checked;

    private int radius;
    private int outerRadius;
    private int borderWidth;
    private int innerRadius;

    public ColorView(Context context) {
        super(context);
        // paint is created only here and in onFinishInflate, so a view built with an attribute set
        // gets it once inflation finishes; setColor and drawing need it to exist.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division happens before conversion, so a width of 25 gives a centre of 12.0.
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, innerRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so shrinking the radius by half the border keeps
            // the ring's outer edge at outerRadius: outer 20 with border 4 gives path radius 18
            // and a ring from 16 to 20.
            canvas.drawCircle(centerX, centerY, outerRadius - borderWidth / 2, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    public void setRadii(int radius, int outerRadius, int borderWidth, int innerRadius) {
        this.radius = radius;
        this.outerRadius = outerRadius;
        this.borderWidth = borderWidth;
        this.innerRadius = innerRadius;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(this.color);
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }
}
