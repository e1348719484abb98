/*
 * Draws a template as stroked outlines, scaling each Polygon's unit points into a box of the set
 * aspect ratio and joining them into one closed path per cell. The box is worked out again on
 * every draw from the current size, padding and stroke width, so the setters only store a value
 * and invalidate.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.syneno.R;
import com.syneno.function.collage.layout.AspectRatio;
import com.syneno.function.collage.layout.Point2;
import com.syneno.function.collage.layout.Polygon;
import com.syneno.function.collage.layout.ShapeGroup;

/**
 * A template thumbnail: the outlines of a ShapeGroup's cells in a box of the given aspect ratio,
 * fitted and centred inside the padding, in one colour.
 */
public class CollageTemplateView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private AspectRatio ratio = AspectRatio.ONE_TO_ONE;
    /**
     * Null draws nothing; set through setTemplet.
     */
    private ShapeGroup templet;

    public CollageTemplateView(Context context) {
        this(context, null);
    }

    public CollageTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.collage_view_line_size));
        paint.setColor(getResources().getColor(R.color.edit_bottom_unselect_color));
    }

    public void setRatio(AspectRatio ratio) {
        this.ratio = ratio;
        invalidate();
    }

    public void setTemplet(ShapeGroup templet) {
        this.templet = templet;
        invalidate();
    }

    /** A colour value, not a resource id. */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (templet == null) {
            return;
        }
        float line = paint.getStrokeWidth();
        // A stroke straddles its path by half its width on each side, so one full width is taken
        // off to keep the outermost lines inside the padding.
        float availW = getWidth() - getPaddingLeft() - getPaddingRight() - line;
        float availH = getHeight() - getPaddingTop() - getPaddingBottom() - line;
        if (availW <= 0 || availH <= 0) {
            return;
        }
        // Fits by width first and falls back to height when that is too tall, with the ratio as
        // width over height. Example: 100 by 60 available at a ratio of 1 gives h 100, too tall,
        // so the box becomes 60 by 60.
        float w = availW, h = availW / ratio.getRatio();
        if (h > availH) {
            h = availH;
            w = availH * ratio.getRatio();
        }
        // Half a stroke in from the padding plus half the spare space centres the box; 100 by 60
        // available with a box 60 wide moves left by 20.
        float left = getPaddingLeft() + line / 2 + (availW - w) / 2;
        float top = getPaddingTop() + line / 2 + (availH - h) / 2;
        for (int i = 0; i < templet.getCount(); i++) {
            Polygon polygon = templet.getTemplate(i);
            // One path is reused and stroked for each cell, so shared edges are drawn twice, one
            // over the other.
            path.reset();
            for (int k = 0; k < polygon.size(); k++) {
                Point2 p = polygon.getPoint(k);
                if (k == 0) {
                    path.moveTo(left + p.x * w, top + p.y * h);
                } else {
                    path.lineTo(left + p.x * w, top + p.y * h);
                }
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
