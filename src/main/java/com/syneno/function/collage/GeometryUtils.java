/*
 * Static helpers for collage geometry: sorting a vector into a screen quadrant, turning a
 * segment's slope plus that quadrant into a 0 to 360 degree angle, taking the bounding box of four
 * points, and finding the angle at a vertex with the law of cosines. quadrantOf and lineAngle work
 * as a pair, the quadrant deciding which half-plane the slope's angle falls in.
 */
package com.syneno.function.collage;

import android.graphics.RectF;

import com.syneno.function.collage.layout.Segment;

/**
 * 几何计算工具：象限判定、角度计算、包围盒。
 */
public class GeometryUtils {

    /**
     * 获取点所在的象限。
     *
     * @return 1-第一象限，2-第二象限，3-第三象限，4-第四象限，0-不在任何象限
     */
    public static int quadrantOf(float dx, float dy) {
        // Each axis ray belongs to exactly one quadrant: (5,0) gives 1, (0,-5) gives 2, (-5,0)
        // gives 3, (0,5) gives 4, and only (0,0) falls through to 0.
        if (dx > 0 && dy <= 0) {
            return 1;
        } else if (dx <= 0 && dy < 0) {
            return 2;
        } else if (dx < 0 && dy >= 0) {
            return 3;
        } else if (dx >= 0 && dy > 0) {
            return 4;
        }
        return 0;
    }

    /**
     * 计算线段与横轴的角度。
     */
    public static double lineAngle(Segment line, int quadrant) {
        double angle = 0.0D;
        if (!line.isVertical() && !line.isHorizontal()) {
            // atan gives a reference angle in 0..90 and the quadrant reflects it, e.g. slope 1 in
            // quadrant 2 gives 180 - 45 = 135; quadrant 1 or 0 keeps the reference angle.
            angle = Math.abs(Math.toDegrees(Math.atan(line.getSlope())));
            switch (quadrant) {
                case 2:
                    angle = 180.0D - angle;
                    break;
                case 3:
                    angle += 180.0D;
                    break;
                case 4:
                    angle = 360.0D - angle;
            }
        } else {
            // Axis-aligned lines start from 0 and take only the quadrant's base angle: 0, 90, 180
            // or 270.
            switch (quadrant) {
                case 2:
                    angle += 90.0D;
                    break;
                case 3:
                    angle += 180.0D;
                    break;
                case 4:
                    angle += 270.0D;
            }
        }
        return angle;
    }

    /**
     * 根据四个顶点坐标计算包围盒。
     */
    public static RectF boundsOf(float[] p1, float[] p2, float[] p3, float[] p4) {
        // Starting from a zero-size rect at p1 means union only grows it to cover the other three
        // points, so the box is exactly their extent.
        RectF bounds = new RectF();
        bounds.set(p1[0], p1[1], p1[0], p1[1]);
        bounds.union(p2[0], p2[1]);
        bounds.union(p3[0], p3[1]);
        bounds.union(p4[0], p4[1]);
        return bounds;
    }

    /**
     * 计算三点构成的角度（度数），角的顶点为 (x1, y1)。
     */
    public static double angleAt(float x1, float y1, float x2, float y2, float x3, float y3) {
        double a = Math.sqrt((x3 - x2) * (x3 - x2) + (y3 - y2) * (y3 - y2));
        double b = Math.sqrt((x3 - x1) * (x3 - x1) + (y3 - y1) * (y3 - y1));
        double c = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        // Law of cosines for the angle at (x1,y1), with a the side opposite it. Clamping keeps
        // float rounding from pushing the cosine outside [-1,1], where acos returns NaN; a
        // zero-length side makes the quotient infinite or NaN, and only the infinite case is
        // clamped.
        double cosC = (b * b + c * c - a * a) / (b * 2 * c);
        cosC = Math.min(cosC, 1.0);
        cosC = Math.max(cosC, -1.0);
        return Math.toDegrees(Math.acos(cosC));
    }
}
