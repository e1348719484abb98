/*
 * Holds a closed polygon whose vertices are fractions of a width and height, and lets one edge be
 * dragged. selectAt finds the first edge near a point and records it. moveTo then needs that
 * selection: it passes the edge through a new point while each end slides along its neighbouring
 * edge, saving the old positions before writing into the shared vertex objects. commitPending
 * writes the saved positions back, and clearSelection drops all of this. getOffsetPoint separately
 * returns a vertex in pixels, moved inward by a percentage of PathBuilder.HANDLE_RADIUS.
 */
package com.syneno.function.collage.layout;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;

import com.syneno.function.collage.GeometryUtils;

public class Polygon {
    // 点的个数
    private int count;
    /**
     * Vertices in order; edge i joins points[i] to the next one, and the last vertex joins back to
     * points[0]. isOutOfBounds keeps moved vertices within 0..1, and getOffsetPoint scales them to
     * pixels.
     */
    private Point2[] points;
    // 选中的两个点的下标
    private int selectedIndex = -1;
    /**
     * Both at -1 means no edge is selected; otherwise selectedNextIndex is the vertex after
     * selectedIndex, wrapping to 0.
     */
    private int selectedNextIndex = -1;
    // 记录线的偏移量
    private Point2 selectionOffset;

    /**
     * Copies of the selected edge's two vertices as they were before the last accepted moveTo; set
     * to null by selectAt, clearSelection and a rejected move.
     */
    private Point2 pendingPointA;
    private Point2 pendingPointB;

    /**
     * Keeps the varargs array itself, so the Point2 objects are shared with the caller and moveTo
     * changes them in place; with no arguments the polygon starts empty with count 0.
     */
    public Polygon(Point2... points) {
        super();
        this.points = points;
        count = this.points.length;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Returns copy(), so Object.clone is never reached.
        return copy();
    }

    /**
     * Reads x,y pairs; a positive scale divides both coordinates, e.g. scale 1080 maps (540, 1080)
     * to (0.5, 1). A zero or negative scale keeps them as given. Expects an even number of values.
     */
    public static Polygon fromScaledPoints(float scale, float... points) {
        Polygon polygon = new Polygon();
        for (int i = 0; i < points.length; i += 2) {
            if (scale > 0) {
                polygon.addPoint(Point2.of(points[i] / scale, points[i + 1] / scale));
            } else {
                polygon.addPoint(Point2.of(points[i], points[i + 1]));
            }
        }
        return polygon;
    }

    public int size() {
        return count;
    }

    public Point2 getPoint(int index) {
        // An index at or past count yields null instead of throwing.
        return index < count ? points[index] : null;
    }

    public Polygon addPoint(Point2 p) {
        if (points == null) {
            points = new Point2[0];
        }
        // Grows by one slot per call by copying into a new array, then resyncs count to the new
        // length.
        Point2[] temp = new Point2[points.length + 1];
        System.arraycopy(this.points, 0, temp, 0, this.points.length);
        temp[temp.length - 1] = p;
        points = temp;
        count = points.length;
        return this;
    }

    /**
     * Axis-aligned box of the vertices in the polygon's own units; it seeds from point 0, so at
     * least one point is required.
     */
    public RectF getBounds() {
        RectF bounds = new RectF();
        float left, top, right, bottom;
        Point2 p0 = getPoint(0);
        left = p0.x;
        top = p0.y;
        right = p0.x;
        bottom = p0.y;
        for (int i = 1; i < count; i++) {
            Point2 p = getPoint(i);
            if (left > p.x) {
                left = p.x;
            }
            if (top > p.y) {
                top = p.y;
            }
            if (right < p.x) {
                right = p.x;
            }
            if (bottom < p.y) {
                bottom = p.y;
            }
        }
        bounds.set(left, top, right, bottom);
        return bounds;
    }

    /**
     * With offset 0 the vertex is only scaled to pixels. Otherwise it is first pushed off any edge
     * lying on the unit border, then shifted along the corner's bisector.
     */
    public Point2 getOffsetPoint(int index, float bitmapWidth, float bitmapHeight, int offset) {
        Point2 offsetPoint;
        if (offset == 0) {
            Point2 point = getPoint(index);
            offsetPoint = new Point2(point.x * bitmapWidth, point.y * bitmapHeight);
        } else {
            // Inset in pixels: offset is a percentage of HANDLE_RADIUS, e.g. offset 50 gives half
            // of HANDLE_RADIUS.
            float offsetLength = offset / 100f * PathBuilder.HANDLE_RADIUS;
            float offsetX = 0;
            float offsetY = 0;
            Point2 preVertex, curVertex, nextVertex;
            // Neighbours wrap around: vertex 0's previous vertex is the last one, and the last
            // vertex's next vertex is vertex 0.
            if (index == 0) {
                preVertex = getPoint(count - 1);
                curVertex = getPoint(index);
                nextVertex = getPoint(index + 1);
            } else if (index == count - 1) {
                preVertex = getPoint(index - 1);
                curVertex = getPoint(index);
                nextVertex = getPoint(0);
            } else {
                preVertex = getPoint(index - 1);
                curVertex = getPoint(index);
                nextVertex = getPoint(index + 1);
            }
            // Working copy of the vertex in pixels; both segments are built in the same pixel
            // space, so their lines can give the other coordinate after a push.
            offsetPoint = new Point2(curVertex.x * bitmapWidth, curVertex.y * bitmapHeight);
            Segment segment1 = new Segment(
                    preVertex.x * bitmapWidth, preVertex.y * bitmapHeight,
                    offsetPoint.x, offsetPoint.y);
            Segment segment2 = new Segment(offsetPoint.x, offsetPoint.y,
                    nextVertex.x * bitmapWidth, nextVertex.y * bitmapHeight);
            // Pixel region of the filled path, probed below to decide which way a shift points.
            Region region = buildRegion(bitmapWidth, bitmapHeight);

            // An adjacent edge on the border (neighbour y at 0 or 1, or x at 0 or 1) pushes the
            // vertex half the inset away from it. For example, an edge along y 0 adds
            // offsetLength/2 to y, and one along y 1 subtracts it.
            if (segment1.isHorizontal()) {
                if (preVertex.y == 0) {
                    offsetY += offsetLength / 2;
                } else if (preVertex.y == 1) {
                    offsetY += -offsetLength / 2;
                }
            } else if (segment1.isVertical()) {
                if (preVertex.x == 0) {
                    offsetX += offsetLength / 2;
                } else if (preVertex.x == 1) {
                    offsetX += -offsetLength / 2;
                }
            }
            // The edge toward the next vertex is tested the same way, and both pushes add up, e.g.
            // a corner at (0,0) between a y-0 edge and an x-0 edge moves half the inset on each
            // axis.
            if (segment2.isHorizontal()) {
                if (nextVertex.y == 0) {
                    offsetY += offsetLength / 2;
                } else if (nextVertex.y == 1) {
                    offsetY += -offsetLength / 2;
                }
            } else if (segment2.isVertical()) {
                if (nextVertex.x == 0) {
                    offsetX += offsetLength / 2;
                } else if (nextVertex.x == 1) {
                    offsetX += -offsetLength / 2;
                }
            }
            if (offsetX != 0 && offsetY != 0) {
                // 当 x、y 轴同时偏移
                offsetPoint.offset(offsetX, offsetY);
            } else if (offsetX != 0) {
                // 当 x 轴偏移
                float offsetPointX = offsetPoint.x + offsetX;
                float offsetPointY;
                // After an x-only push, y is read off segment1's line, or off segment2's when
                // segment1 is vertical; if both are vertical, y stays.
                if (segment1.isVertical()) {
                    if (segment2.isVertical()) {
                        offsetPointY = offsetPoint.y;
                    } else {
                        offsetPointY = segment2.yAt(offsetPointX);
                    }
                } else {
                    if (segment1.isVertical()) {
                        offsetPointY = offsetPoint.y;
                    } else {
                        offsetPointY = segment1.yAt(offsetPointX);
                    }
                }

                offsetPoint.setXY(offsetPointX, offsetPointY);
            } else if (offsetY != 0) {
                // 当 y 轴偏移
                float offsetPointX;
                float offsetPointY = offsetPoint.y + offsetY;
                // After a y-only push, x is read off segment1's line, or off segment2's when
                // segment1 is horizontal; if both are horizontal, x stays.
                if (segment1.isHorizontal()) {
                    if (segment2.isHorizontal()) {
                        offsetPointX = offsetPoint.x;
                    } else {
                        offsetPointX = segment2.xAt(offsetPointY);
                    }
                } else {
                    if (segment1.isHorizontal()) {
                        offsetPointX = offsetPoint.x;
                    } else {
                        offsetPointX = segment1.xAt(offsetPointY);
                    }
                }

                offsetPoint.setXY(offsetPointX, offsetPointY);
            }
            // 按照顶点夹角的一半再计算一次偏移
            Point2 point2 = new Point2(offsetPoint);
            // Vectors from the vertex to each neighbour in normalized units; only their quadrants
            // are used, passed to lineAngle with each segment.
            Point2 vector1 = new Point2(preVertex.x - curVertex.x, preVertex.y - curVertex.y);
            Point2 vectorX = new Point2(0, 0);
            Point2 vector2 = new Point2(nextVertex.x - curVertex.x, nextVertex.y - curVertex.y);
            // 计算向量所在象限
            int q1 = GeometryUtils.quadrantOf(vector1.x, vector1.y);
            int q2 = GeometryUtils.quadrantOf(vector2.x, vector2.y);
            // 获取向量对应直线与 x 轴正方向形成的角度
            double angle1 = GeometryUtils.lineAngle(segment1, q1);
            double angle2 = GeometryUtils.lineAngle(segment2, q2);
            // 两个角度相减的绝对值
            double angleAbs = Math.abs(angle2 - angle1);
            // 夹角的绝对值
            double cornerAngle = Math.min(angleAbs, 360 - angleAbs);
            float centerOffsetX = 0;
            float centerOffsetY = 0;
            // Distance along the bisector at which a circle of radius offsetLength/2 touches both
            // edges: r = (offsetLength/2) / sin(corner/2). A 90° corner gives r ≈ 0.707 ×
            // offsetLength.
            double r = offsetLength / 2f / Math.sin(Math.toRadians(cornerAngle / 2));
            // Mean of the two edge angles, taken as the bisector's direction.
            double aveAngle = (angle2 + angle1) / 2;
            // Vertical bisector: probe r downward in y. If the probe lands in the region, keep +r,
            // otherwise use -r. The probe is cut to whole pixels for Region.contains.
            if (aveAngle == 90 || aveAngle == 270) {
                point2.offset(0, (float) r);
                if (region.contains((int) point2.x, (int) point2.y)) {
                    centerOffsetY = (float) r;
                } else {
                    centerOffsetY = -(float) r;
                }
            } else if (aveAngle == 180) {
                point2.offset((float) r, 0);
                if (region.contains((int) point2.x, (int) point2.y)) {
                    centerOffsetX = (float) r;
                } else {
                    centerOffsetX = -(float) r;
                }
            } else {
                // 计算 aveAngle 的正切
                double tana = Math.tan(Math.toRadians(aveAngle));
                // tana 反正切函数的值
                double r2 = Math.abs(Math.toDegrees(Math.atan(tana)));
                // 根据平均角度和圆心距计算圆心的偏移量
                centerOffsetX = (float) (r * Math.cos(Math.toRadians(r2)));
                // Taking |atan(tan(aveAngle))| folds the bisector into 0..90°, so both components
                // start non-negative and their signs are chosen below; e.g. aveAngle 135 gives r2
                // 45 and about 0.707 × r each.
                centerOffsetY = (float) (r * Math.sin(Math.toRadians(r2)));
                // 如果点有偏移量
                if (offsetX != 0 && offsetY != 0) {
                    // 当 x、y 轴同时偏移
                    if (offsetX < 0) {
                        // Each component takes the sign of the border push already made on its
                        // axis.
                        centerOffsetX = -centerOffsetX;
                    }
                    if (offsetY < 0) {
                        centerOffsetY = -centerOffsetY;
                    }
                } else if (offsetX != 0) {
                    // 当 x 轴偏移
                    if (offsetX < 0) {
                        centerOffsetX = -centerOffsetX;
                    }
                    // The pushed axis sets its sign; then a positive tangent gives the two
                    // components opposite signs, and a non-positive one gives them the same sign.
                    if (tana > 0) {
                        if (centerOffsetX > 0) {
                            centerOffsetY = -centerOffsetY;
                        }
                    } else {
                        if (centerOffsetX < 0) {
                            centerOffsetY = -centerOffsetY;
                        }
                    }
                } else if (offsetY != 0) {
                    // 当 y 轴偏移
                    if (offsetY < 0) {
                        centerOffsetY = -centerOffsetY;
                    }
                    // The same sign rule with the axes swapped.
                    if (tana > 0) {
                        if (centerOffsetY > 0) {
                            centerOffsetX = -centerOffsetX;
                        }
                    } else {
                        if (centerOffsetY < 0) {
                            centerOffsetX = -centerOffsetX;
                        }
                    }
                } else {
                    // 当 x、y 轴都不偏移
                    if (tana > 0) {
                        point2.offset(-centerOffsetX, centerOffsetY);
                        if (region.contains((int) point2.x, (int) point2.y)) {
                            centerOffsetX = -centerOffsetX;
                        } else {
                            centerOffsetY = -centerOffsetY;
                        }
                    } else {
                        point2.offset(-centerOffsetX, -centerOffsetY);
                        if (region.contains((int) point2.x, (int) point2.y)) {
                            centerOffsetX = -centerOffsetX;
                            centerOffsetY = -centerOffsetY;
                        }
                    }
                }
            }
            offsetPoint.offset(centerOffsetX, centerOffsetY);
        }
        return offsetPoint;
    }

    /**
     * Builds the path at full size with zero offsets and clips a Region to the path bounds cut to
     * ints. contains() then answers in whole pixels.
     */
    private Region buildRegion(float bitmapWidth, float bitmapHeight) {
        Path path = PathBuilder.buildPath(this,
                bitmapWidth, bitmapHeight,
                0, 0);
        RectF rectF = new RectF();
        Region region = new Region();
        Region regionClip = new Region();

        PathBuilder.fillPath(path, this, bitmapWidth, bitmapHeight, 0, 0);
        path.computeBounds(rectF, false);
        regionClip.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        region.setPath(path, regionClip);

        return region;
    }

    /**
     * Shifts the point by offset (cut to ints) when given, divides it by width and height, and
     * selects the first edge in vertex order that isNearEdge accepts. For example, (540, 10) on
     * 1080×1080 becomes (0.5, 0.0093), within 0.013 of an edge along y 0.
     */
    public void selectAt(Point point, Point2 offset, int lineDirection, float width, float height) {
        Point pointMap = new Point(point);
        if (offset != null) {
            pointMap.offset((int) offset.x, (int) offset.y);
        }
        Point2 point2 = new Point2((float) (pointMap.x * 1.0 / width), (float) (pointMap.y * 1.0 / height));
        boolean found = false;
        int index, nextIndex = -1;
        for (index = 0; index < count; index++) {
            // The last edge pairs the last vertex with vertex 0.
            nextIndex = index + 1 >= count ? 0 : index + 1;
            if (isNearEdge(point2, lineDirection, points[index], points[nextIndex])) {
                found = true;
                break;
            }
        }
        if (found) {
            selectedIndex = index;
            selectedNextIndex = nextIndex;
            // Kept so that moveTo shifts later points by the same amount.
            selectionOffset = offset;
        } else {
            selectedIndex = -1;
            selectedNextIndex = -1;
            selectionOffset = null;
        }
        // Saved positions are dropped, so commitPending changes nothing until a later moveTo is
        // accepted.
        pendingPointA = null;
        pendingPointB = null;
    }

    /**
     * lineDirection 0 skips vertical and steep (|k| > 1) edges, and 1 skips horizontal and shallow
     * (|k| <= 1) ones; other values allow both. The 0.013 tolerance is in normalized units and,
     * for sloped edges, measures the vertical gap to y = kx + b.
     */
    private boolean isNearEdge(Point2 point, int lineDirection, Point2 p1, Point2 p2) {
        boolean found = false;
        if (p1.x == p2.x) {
            if (lineDirection != 0) {
                found = Math.abs(point.x - p1.x) < 0.013f;
            }
        } else if (p1.y == p2.y) {
            if (lineDirection != 1) {
                found = Math.abs(point.y - p1.y) < 0.013f;
            }
        } else {
            float k = (p1.y - p2.y) / (p1.x - p2.x);
            float b = p1.y - p1.x * k;
            if (k > 1 || k < -1) {
                if (lineDirection != 0) {
                    found = Math.abs(k * point.x + b - point.y) < 0.013f;
                }
            } else {
                if (lineDirection != 1) {
                    found = Math.abs(k * point.x + b - point.y) < 0.013f;
                }
            }
        }
        return found;
    }

    /**
     * Returns true only when a move is rejected and nothing changes. It returns false when no edge
     * is selected, or when the move was applied.
     */
    public boolean moveTo(Point point, float width, float height) {
        boolean pending = false;
        Point pointMap = new Point(point);
        if (selectedIndex != -1 && selectedNextIndex != -1) {
            if (selectionOffset != null) {
                pointMap.offset((int) selectionOffset.x, (int) selectionOffset.y);
            }
            Point2 point2 = new Point2((float) (pointMap.x * 1.0 / width), (float) (pointMap.y * 1.0 / height));
            Point2 selectedPoint = getPoint(selectedIndex);
            Point2 selectedNextPoint = getPoint(selectedNextIndex);
            Point2 pointA = new Point2(selectedPoint);
            Point2 pointB = new Point2(selectedNextPoint);
            // Outer neighbours, wrapping at both ends; each endpoint slides along the edge that
            // joins it to one of these.
            Point2 prePoint = getPoint((selectedIndex - 1) < 0 ? size() - 1 : selectedIndex - 1);
            Point2 nextPoint = getPoint((selectedNextIndex + 1) > size() - 1 ? 0 : selectedNextIndex + 1);
            // 初始化计算用变量
            float k, b;
            // 开始偏移
            if (pointA.x == pointB.x) {
                // Vertical edge: it moves to the new x. An endpoint whose other edge is horizontal
                // changes only x; otherwise y is read from that edge's line, e.g. pre (0,0), A
                // (0.5,0.5) and new x 0.6 give A (0.6,0.6).
                if (pointA.y == prePoint.y) {
                    pointA.x = point2.x;
                } else {
                    k = (pointA.y - prePoint.y) / (pointA.x - prePoint.x);
                    b = pointA.y - pointA.x * k;
                    pointA.x = point2.x;
                    pointA.y = k * pointA.x + b;
                }
                if (pointB.y == nextPoint.y) {
                    pointB.x = point2.x;
                } else {
                    k = (pointB.y - nextPoint.y) / (pointB.x - nextPoint.x);
                    b = pointB.y - pointB.x * k;
                    pointB.x = point2.x;
                    pointB.y = pointB.x * k + b;
                }
            } else if (pointA.y == pointB.y) {
                // Horizontal edge: the same with the axes swapped; x is solved from the other
                // edge's line at the new y.
                if (pointA.x == prePoint.x) {
                    pointA.y = point2.y;
                } else {
                    k = (pointA.y - prePoint.y) / (pointA.x - prePoint.x);
                    b = pointA.y - pointA.x * k;
                    pointA.y = point2.y;
                    pointA.x = (pointA.y - b) / k;
                }
                if (pointB.x == nextPoint.x) {
                    pointB.y = point2.y;
                } else {
                    k = (pointB.y - nextPoint.y) / (pointB.x - nextPoint.x);
                    b = pointB.y - pointB.x * k;
                    pointB.y = point2.y;
                    pointB.x = (pointB.y - b) / k;
                }
            } else {
                // Sloped edge: it keeps slope k but passes through the new point (b from point2).
                // Each endpoint goes where that line meets its other edge, which is direct when
                // that edge is vertical or horizontal.
                k = (pointA.y - pointB.y) / (pointA.x - pointB.x);
                b = point2.y - point2.x * k;
                float k2, b2;
                if (pointA.x == prePoint.x) {
                    pointA.y = pointA.x * k + b;
                } else if (pointA.y == prePoint.y) {
                    pointA.x = (pointA.y - b) / k;
                } else {
                    k2 = (pointA.y - prePoint.y) / (pointA.x - prePoint.x);
                    b2 = pointA.y - pointA.x * k2;
                    // Where y = kx + b meets y = k2x + b2, x = (b - b2) / (k2 - k); e.g. k 1, b 0,
                    // k2 -1, b2 1 gives x 0.5.
                    float x = (b - b2) / (k2 - k);
                    pointA.y = k2 * x + b2;
                    pointA.x = x;
                }
                if (pointB.x == nextPoint.x) {
                    pointB.y = b + k * pointB.x;
                } else if (pointB.y == nextPoint.y) {
                    pointB.x = (pointB.y - b) / k;
                } else {
                    k2 = (pointB.y - nextPoint.y) / (pointB.x - nextPoint.x);
                    b2 = pointB.y - pointB.x * k2;
                    float x = (b - b2) / (k2 - k);
                    pointB.y = k2 * x + b2;
                    pointB.x = x;
                }
            }
            // 越界判断
            if (isOutOfBounds(pointA, selectedPoint, prePoint) || isOutOfBounds(pointB, selectedNextPoint, nextPoint)) {
                // Rejected: the vertices stay as they were and the earlier saved positions are
                // discarded.
                pendingPointA = null;
                pendingPointB = null;
                pending = true;
            } else {
                // Accepted: save the positions from before this move, then write through the
                // shared Point2 objects so the vertices change at once.
                pendingPointA = new Point2(selectedPoint);
                pendingPointB = new Point2(selectedNextPoint);
                selectedPoint.set(pointA);
                selectedNextPoint.set(pointB);
            }
        }
        return pending;
    }

    /**
     * Writes the saved pre-move positions back into the selected vertices, undoing the last
     * accepted moveTo. The saved copies are not cleared, so calling it twice writes the same
     * values again.
     */
    public void commitPending() {
        if (selectedIndex != -1 && selectedNextIndex != -1) {
            if (pendingPointA != null) {
                Point2 pointA = getPoint(selectedIndex);
                pointA.set(pendingPointA);
            }
            if (pendingPointB != null) {
                Point2 pointB = getPoint(selectedNextIndex);
                pointB.set(pendingPointB);
            }
        }
    }

    /**
     * temp is the moved endpoint, selectedP its position before the move, and prePoint the outer
     * neighbour it slides toward.
     */
    private boolean isOutOfBounds(Point2 temp, Point2 selectedP, Point2 prePoint) {
        boolean result = false;
        // 是否越过边界线，越过则不处理
        if (temp.x < 0) {
            result = true;
        }
        if (temp.x > 1) {
            result = true;
        }
        if (temp.y < 0) {
            result = true;
        }
        if (temp.y > 1) {
            result = true;
        }
        // Rejects an endpoint that comes within this gap of its neighbour on both axes at once.
        if (Math.abs(temp.x - prePoint.x) < PathBuilder.HANDLE_RADIUS / 1080f + 2f / 30) {
            if (Math.abs(temp.y - prePoint.y) < PathBuilder.HANDLE_RADIUS / 1080f + 2f / 30) {
                result = true;
            }
        }
        // Rejects crossing the neighbour on either axis, e.g. a vertex at x 0.6 beside a neighbour
        // at 0.4 fails once moved to 0.4 or less; an axis where the two start equal is not
        // checked.
        if (selectedP.x > prePoint.x) {
            if (temp.x <= prePoint.x) {
                result = true;
            }
        } else if (selectedP.x < prePoint.x) {
            if (temp.x >= prePoint.x) {
                result = true;
            }
        }
        if (selectedP.y > prePoint.y) {
            if (temp.y <= prePoint.y) {
                result = true;
            }
        } else if (selectedP.y < prePoint.y) {
            if (temp.y >= prePoint.y) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Afterwards, moveTo and commitPending do nothing until selectAt finds an edge again.
     */
    public void clearSelection() {
        this.selectedIndex = -1;
        this.selectedNextIndex = -1;
        this.pendingPointA = null;
        this.pendingPointB = null;
        this.selectionOffset = null;
    }

    /**
     * Compares vertex by vertex in order, so the same points starting at a different vertex, or
     * listed in reverse, are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Polygon)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        Polygon poly = (Polygon) o;
        if (this.count != poly.count) {
            return false;
        }
        Point2 pointA, pointB;
        for (int i = 0; i < this.count; i++) {
            pointA = getPoint(i);
            pointB = poly.getPoint(i);
            if (pointA == pointB) {
                continue;
            }
            if (pointA == null || pointB == null || !pointA.equals(pointB)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a new polygon from copyOf of each vertex; selection, offset and saved positions are
     * not carried over.
     */
    protected Polygon copy() {
        Polygon polygon = new Polygon();
        if (points != null && points.length > 0) {
            for (Point2 p : points) {
                polygon.addPoint(p.copyOf());
            }
        }
        return polygon;
    }
}
