/*
 * Draws a collage layout's edge handles as rotated rounded bars and finds which handle a touch
 * point grabs. setDragPointList swaps the handle list and redraws. hitTest scans the list in order
 * and returns the first matching index, or -1. On a match it writes the handle position minus the
 * finger position into delta.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.android.absbase.utils.DimenUtils;
import com.syneno.R;
import com.syneno.function.collage.layout.EdgeHandle;
import com.syneno.function.collage.layout.Point2;

import java.util.List;

public class DragPointView extends View {
    private Paint paint;
    private List<EdgeHandle> dragPoints;
    private final RectF rect;
    private final int borderWidth;
    /**
     * Bar thickness and corner radius in pixels; touchRadius below is the hit tolerance used by
     * hitTest.
     */
    private final int handleSize = DimenUtils.dp2px(8.0f);
    private final int cornerRadius = DimenUtils.dp2px(4.0f);

    private static final int touchRadius = DimenUtils.dp2px(20.0f);

    public DragPointView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.accent_color));
        rect = new RectF();
        borderWidth = getResources().getDimensionPixelSize(R.dimen.image_collage_border_width) / 2;
    }

    public void setDragPointList(List<EdgeHandle> dragPoints) {
        this.dragPoints = dragPoints;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.dragPoints == null || this.dragPoints.size() <= 0) {
            return;
        }
        for (EdgeHandle item : this.dragPoints) {
            canvas.save();
            // Side 0 gives a horizontal bar half of x2 long and handleSize thick; any other side
            // gives a vertical bar half of y2 tall.
            float width = (item.side == 0) ? item.x2 / 2 : handleSize;
            float height = (item.side == 0) ? handleSize : item.y2 / 2;

            float tmpWidth = item.width;

            rect.set(0, 0, width, height);
            // Centres the bar on (x, y), then rotates by item.width degrees around the bar's
            // top-left corner. It then shifts the bar by item.height in the rotated frame; save
            // and restore keep each handle's transform separate.
            canvas.translate(item.x - width / 2, item.y - height / 2);
            canvas.rotate(tmpWidth);

            if (item.side == 0) {
                canvas.translate(0, item.height);
            } else {
                canvas.translate(item.height, 0);
            }

            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);


            canvas.restore();
        }
    }

    public int hitTest(Point fingerPosition, Point2 delta) {
        if (fingerPosition == null || delta == null || this.dragPoints == null || this.dragPoints.size() <= 0) {
            return -1;
        }

        for (int i = 0; i < this.dragPoints.size(); i++) {
            EdgeHandle item = this.dragPoints.get(i);
            // Handles with zero x2 or zero y2 hit when the finger is within touchRadius across the
            // edge and within a quarter of its length along it. Example: x=100, y=200, y2=80,
            // x2=0, finger (110,215) and a radius over 10 px give a hit with delta (-10,-15).
            if ((item.x2 == 0 && Math.abs(fingerPosition.x - item.x) < touchRadius && fingerPosition.y > item.y - item.y2 / 4
                    && fingerPosition.y < item.y + item.y2 / 4)
                    || (item.y2 == 0 && Math.abs(fingerPosition.y - item.y) < touchRadius && fingerPosition.x > item.x - item.x2 / 4
                    && fingerPosition.x < item.x + item.x2 / 4)) {
                delta.setXY(item.x - fingerPosition.x, item.y - fingerPosition.y);
                return i;
            }

            // Otherwise, inside the quarter-size box, the finger is tested against a diagonal:
            // side 1 runs bottom-left to top-right, other sides top-left to bottom-right.
            if (fingerPosition.x > item.x - item.x2 / 4 && fingerPosition.x < item.x + item.x2 / 4
                    && fingerPosition.y > item.y - item.y2 / 4 && fingerPosition.y < item.y + item.y2 / 4) {
                PointF p1, p2;
                if (item.side == 1) {
                    p1 = new PointF(item.x - item.x2 / 2, item.y + item.y2 / 2);
                    p2 = new PointF(item.x + item.x2 / 2, item.y - item.y2 / 2);
                } else {
                    p1 = new PointF(item.x - item.x2 / 2, item.y - item.y2 / 2);
                    p2 = new PointF(item.x + item.x2 / 2, item.y + item.y2 / 2);
                }

                double d1 = Math.sqrt(Math.pow(p1.x - fingerPosition.x, 2) + Math.pow(p1.y - fingerPosition.y, 2));
                double d2 = Math.sqrt(Math.pow(p2.x - fingerPosition.x, 2) + Math.pow(p2.y - fingerPosition.y, 2));

                double spread = Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
                // By the triangle inequality d1+d2 is at least spread, so minus is the detour
                // through the finger. Example: p1 (0,0), p2 (100,100), finger (60,40) gives
                // 144.2-141.4=2.8, a hit.
                double minus = Math.abs(spread - d1 - d2);

                if (minus < touchRadius) {
                    delta.setXY(item.x - fingerPosition.x, item.y - fingerPosition.y);
                    return i;
                }

            }
        }
        return -1;
    }
}
