/*
 * Turns a Polygon into an android.graphics.Path, either with straight edges or with each corner
 * replaced by a cubic curve. The rounded form starts at the midpoint of the first edge and walks
 * from edge midpoint to edge midpoint, calling arcCorner at every vertex. arcCorner measures back
 * from the corner along both edges by a length scaled from CELL_RADIUS, using
 * GeometryUtils.quadrantOf and cornerOffset to place the two cut points. fillPath rewrites a
 * caller's Path, buildPath creates a new one, and both read vertices through getOffsetPoint with
 * the same padding arguments.
 */
package com.syneno.function.collage.layout;

import android.graphics.Path;

import com.android.absbase.AppContext;
import com.android.absbase.utils.DimenUtils;
import com.syneno.function.collage.GeometryUtils;

/**
 * 路径构建工具。
 * 提供对多边形添加圆角后生成 Path 的能力。
 */
public class PathBuilder {
    /**
     * Both sizes are read through AppContext.getContext() once, when the class is first loaded.
     */
    public static final int CELL_RADIUS = DimenUtils.dpToPx(AppContext.getContext(), 75);
    public static final int HANDLE_RADIUS = DimenUtils.dpToPx(AppContext.getContext(), 20);

    public static Point2 midpoint(Point2 p1, Point2 p2) {
        return new Point2((p1.x + p2.x) / 2.0F, (p1.y + p2.y) / 2.0F);
    }

    /**
     * 向路径添加一个圆角。
     *
     * @param stroke        目标 Path
     * @param point1X       锚点1 X
     * @param point1Y       锚点1 Y
     * @param point2X       角点 X
     * @param point2Y       角点 Y
     * @param point3X       锚点2 X
     * @param point3Y       锚点2 Y
     * @param cornerPercent 圆角百分比
     */
    public static void arcCorner(Path stroke,
                                 float point1X, float point1Y,
                                 float point2X, float point2Y,
                                 float point3X, float point3Y,
                                 int cornerPercent) {
        float dx1 = point1X - point2X, dy1 = point1Y - point2Y;
        float dx2 = point3X - point2X, dy2 = point3Y - point2Y;
        // cornerPercent scales CELL_RADIUS linearly, e.g. if CELL_RADIUS were 200 px, 50 gives a
        // 100 px cut. Each side then takes the smaller of this and its own edge length, so the cut
        // never goes past its anchor.
        float len = CELL_RADIUS * cornerPercent * 1.0f / 100;
        float len1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
        float len2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);
        int quadrant1 = GeometryUtils.quadrantOf(dx1, dy1);
        int quadrant2 = GeometryUtils.quadrantOf(dx2, dy2);
        // The y components are negated so cornerOffset works with y pointing up; the offsets are
        // negated back when added to the corner. Example: corner (100,100), anchor (100,0), len 30
        // gives dx 0, dy -100, quadrant 2, offset (0,30), and cut point (100,70).
        Segment line1 = new Segment(dx1, -dy1, 0, -0f);
        Segment line2 = new Segment(dx2, -dy2, 0, -0f);
        Point2 move1 = cornerOffset(line1, quadrant1, Math.min(len1, len));
        move1.x += point2X;
        move1.y = -move1.y + point2Y;
        Point2 move2 = cornerOffset(line2, quadrant2, Math.min(len2, len));
        move2.x += point2X;
        move2.y = -move2.y + point2Y;
        // Draws a straight line from the path's current point, so a moveTo or earlier segment must
        // already exist.
        stroke.lineTo(move1.x, move1.y);
        // The curve runs from move1 to move2 with the corner as its second control point, so the
        // outline bends inside the corner without touching it; the final lineTo carries on to the
        // far anchor.
        stroke.cubicTo(move1.x, move1.y, point2X, point2Y, move2.x, move2.y);
        stroke.lineTo(point3X, point3Y);
    }

    /**
     * Builds a vector of length len from the corner toward the anchor in y-up terms: the slope's
     * reference angle gives unsigned components, then the quadrant picks the signs, with quadrants
     * 1 and 0 keeping both positive.
     */
    private static Point2 cornerOffset(Segment line, int quadrant, float len) {
        Point2 vertex = new Point2(0, 0);
        if (line.isHorizontal()) {
            vertex.x = len;
            vertex.y = 0;
        } else if (line.isVertical()) {
            vertex.x = 0;
            vertex.y = len;
        } else {
            float angle = (float) Math.toRadians(Math.abs(Math.toDegrees(Math.atan(line.getSlope()))));
            vertex.x = (float) (len * Math.cos(angle));
            vertex.y = (float) (len * Math.sin(angle));
        }
        if (quadrant == 2) {
            vertex.x = -vertex.x;
        } else if (quadrant == 3) {
            vertex.x = -vertex.x;
            vertex.y = -vertex.y;
        } else if (quadrant == 4) {
            vertex.y = -vertex.y;
        }
        return vertex;
    }

    /**
     * Resets the given path first, so any earlier contents are dropped.
     */
    public static void fillPath(Path path, Polygon polygon, float paddingH, float paddingV, int roundness, int padding) {
        path.reset();
        // Roundness 0 draws straight edges through every offset vertex and closes the path.
        if (roundness == 0) {
            int length = polygon.size();
            Point2 vertex1 = polygon.getOffsetPoint(0, paddingH, paddingV, padding);
            path.moveTo(vertex1.x, vertex1.y);
            for (int i = 1; i < length; i++) {
                Point2 vertex = polygon.getOffsetPoint(i, paddingH, paddingV, padding);
                path.lineTo(vertex.x, vertex.y);
            }
            path.close();
        } else {
            // The rounded branch reads vertex 1, so it needs at least two vertices. For four
            // vertices it starts at mid(v0,v1), rounds v1 and v2 in the loop, then v3 and finally
            // v0 after it, ending back at mid(v0,v1) so each vertex is rounded once.
            int length = polygon.size();
            Point2 vertex1 = polygon.getOffsetPoint(0, paddingH, paddingV, padding);
            Point2 vertex2 = polygon.getOffsetPoint(1, paddingH, paddingV, padding);
            Point2 startPoint = midpoint(vertex1, vertex2);
            path.moveTo(startPoint.x, startPoint.y);
            for (int i = 1; i < length - 1; i++) {
                Point2 vertex = polygon.getOffsetPoint(i, paddingH, paddingV, padding);
                Point2 vertex3 = polygon.getOffsetPoint(i + 1, paddingH, paddingV, padding);
                Point2 endPoint = midpoint(vertex, vertex3);
                arcCorner(path, startPoint.x, startPoint.y, vertex.x, vertex.y, endPoint.x, endPoint.y, roundness);
                startPoint.set(endPoint);
            }
            Point2 vertex3 = polygon.getOffsetPoint(length - 1, paddingH, paddingV, padding);
            Point2 endPoint = midpoint(vertex1, vertex3);
            arcCorner(path, startPoint.x, startPoint.y, vertex3.x, vertex3.y, endPoint.x, endPoint.y, roundness);
            startPoint.set(endPoint);
            Point2 endPoint2 = midpoint(vertex1, vertex2);
            arcCorner(path, startPoint.x, startPoint.y, vertex1.x, vertex1.y, endPoint2.x, endPoint2.y, roundness);
        }
    }

    /**
     * Same vertex walk as fillPath, but into a new Path that is returned.
     */
    public static Path buildPath(Polygon polygon, float paddingH, float paddingV, int roundness, int padding) {
        Path path = new Path();
        if (roundness == 0) {
            int length = polygon.size();
            Point2 vertex1 = polygon.getOffsetPoint(0, paddingH, paddingV, padding);
            path.moveTo(vertex1.x, vertex1.y);
            for (int i = 1; i < length; i++) {
                Point2 vertex = polygon.getOffsetPoint(i, paddingH, paddingV, padding);
                path.lineTo(vertex.x, vertex.y);
            }
            path.close();
        } else {
            int length = polygon.size();
            Point2 vertex1 = polygon.getOffsetPoint(0, paddingH, paddingV, padding);
            Point2 vertex2 = polygon.getOffsetPoint(1, paddingH, paddingV, padding);
            Point2 startPoint = midpoint(vertex1, vertex2);
            path.moveTo(startPoint.x, startPoint.y);
            for (int i = 1; i < length - 1; i++) {
                Point2 vertex = polygon.getOffsetPoint(i, paddingH, paddingV, padding);
                Point2 vertex3 = polygon.getOffsetPoint(i + 1, paddingH, paddingV, padding);
                Point2 endPoint = midpoint(vertex, vertex3);
                arcCorner(path, startPoint.x, startPoint.y, vertex.x, vertex.y, endPoint.x, endPoint.y, roundness);
                startPoint.set(endPoint);
            }
            Point2 vertex3 = polygon.getOffsetPoint(length - 1, paddingH, paddingV, padding);
            Point2 endPoint = midpoint(vertex1, vertex3);
            arcCorner(path, startPoint.x, startPoint.y, vertex3.x, vertex3.y, endPoint.x, endPoint.y, roundness);
            startPoint.set(endPoint);
            Point2 endPoint2 = midpoint(vertex1, vertex2);
            arcCorner(path, startPoint.x, startPoint.y, vertex1.x, vertex1.y, endPoint2.x, endPoint2.y, roundness);
        }
        return path;
    }
}
