/*
 * Holds the polygons of one collage layout, identified by shapeId, each paired with a CollageState
 * at the same index, plus flip and lock flags. The two addTemplate overloads keep both lists in
 * step, and size mirrors their length for the index guards. findEdges compares the selected
 * polygon's edges with every other polygon's edges to find shared borders and turns each match
 * into an EdgeHandle centred on the selected edge; sameEdge helps by comparing the direction of
 * neighbouring edges. copy duplicates the polygons but reuses the CollageState objects.
 */
package com.syneno.function.collage.layout;

import com.syneno.function.collage.state.CollageState;
import com.syneno.function.collage.state.CollageStateFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板形状组。
 * 一条模板路线组合成的对象，管理多个 Polygon 和对应的 CollageState，并持有翻转/锁定状态。
 */
public class ShapeGroup {

    private ArrayList<Polygon> templates;

    private ArrayList<CollageState> edgeLists;

    private int shapeId;

    private int size;

    private boolean locked = false;

    private boolean flipped;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public ShapeGroup(int shapeId) {
        this.shapeId = shapeId;
        templates = new ArrayList<Polygon>();
        edgeLists = new ArrayList<CollageState>();
        size = 0;
    }

    /**
     * Only the upper bound is checked; a negative index reaches ArrayList.get and throws
     * IndexOutOfBoundsException.
     */
    public Polygon getTemplate(int index) {
        return index < size ? templates.get(index) : null;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public CollageState getEdgeList(int index) {
        return index < size ? edgeLists.get(index) : null;
    }

    /**
     * Keeps templates and edgeLists the same length, with a fresh state from the factory at the
     * new index.
     */
    public void addTemplate(Polygon template) {
        templates.add(template);
        edgeLists.add(CollageStateFactory.create());
        size = templates.size();
    }

    public void addTemplate(Polygon template, CollageState edges) {
        templates.add(template);
        edgeLists.add(edges);
        size = templates.size();
    }

    public boolean isShape(int shapeId) {
        return this.shapeId == shapeId;
    }

    public int getCount() {
        return size;
    }

    public List<EdgeHandle> findEdges(Polygon selected, float paddingH, float paddingV, int padding) {
        List<EdgeHandle> edges = new ArrayList<>();
        // A flipped group or a null selection yields an empty list.
        if (isFlipped() || selected == null) return edges;
        int selectedIndex = -1;
        // The selection is located with equals; if no polygon matches, the empty list is returned.
        for (int i = 0; i < size; i++) {
            Polygon template = getTemplate(i);
            if (selected.equals(template)) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex == -1) return edges;
        for (int i = 0; i < size; i++) {
            if (i == selectedIndex) continue;
            Polygon template = getTemplate(i);
            int len = template.size();
            for (int idx = 0; idx < len; idx++) {
                // Indices wrap so every vertex has a next, previous and second-next neighbour,
                // e.g. with 4 vertices idx 3 gives next 0, previous 2 and second-next 1.
                int idxNext = idx + 1 >= len ? 0 : idx + 1;
                int lastIdx = idx - 1;
                int idx2 = idxNext + 1 >= len ? 0 : idxNext + 1;
                if (lastIdx < 0) lastIdx = len - 1;
                Point2 point = template.getPoint(idx);
                Point2 pointNext = template.getPoint(idxNext);
                Point2 pointLast = template.getPoint(lastIdx);
                Point2 point2nd = template.getPoint(idx2);
                // Edges lying along the lines x=0, x=1, y=0 or y=1 are skipped, so only the other
                // edges are compared.
                boolean idxEqXin01 = point.x == pointNext.x && (pointNext.x == 0 || pointNext.x == 1.0F);
                boolean idxEqYin01 = point.y == pointNext.y && (pointNext.y == 0 || pointNext.y == 1.0F);
                if (idxEqXin01 || idxEqYin01) continue;
                int lenSelected = selected.size();
                for (int k = 0; k < lenSelected; k++) {
                    int kNext = k + 1 >= lenSelected ? 0 : k + 1;
                    int kLast = k - 1;
                    int k2 = kNext + 1 >= lenSelected ? 0 : kNext + 1;
                    if (kLast < 0) kLast = lenSelected - 1;
                    Point2 kPoint = selected.getPoint(k);
                    Point2 kPointNext = selected.getPoint(kNext);
                    Point2 kPointLast = selected.getPoint(kLast);
                    Point2 kPoint2nd = selected.getPoint(k2);
                    boolean equalsTemplate = false;
                    // A match starts from a vertex shared within NEARLY. When the other polygon's
                    // shared vertex is the edge's end, its pair is built from that end, so in both
                    // cases first is the shared vertex; sameEdge then compares the line from first
                    // to third on each polygon.
                    if (point.nearlyEquals(kPoint)) {
                        EdgePair edgePair = new EdgePair(point, pointNext, pointLast, point2nd);
                        EdgePair selectEdgePair = new EdgePair(kPoint, kPointNext, kPointLast, kPoint2nd);
                        equalsTemplate = sameEdge(edgePair, selectEdgePair);
                    } else if (pointNext.nearlyEquals(kPoint)) {
                        EdgePair edgePair = new EdgePair(pointNext, point, point2nd, pointLast);
                        EdgePair selectEdgePair = new EdgePair(kPoint, kPointNext, kPointLast, kPoint2nd);
                        equalsTemplate = sameEdge(edgePair, selectEdgePair);
                    }
                    if (equalsTemplate) {
                        Point2 v1 = selected.getOffsetPoint(k, paddingH, paddingV, padding);
                        Point2 v2 = selected.getOffsetPoint(kNext, paddingH, paddingV, padding);
                        boolean vertical;
                        // The edge counts as vertical when it is steeper than 45 degrees, meaning
                        // |dx/dy| < 1, e.g. (0,0) to (1,3) gives 1/3 and counts as vertical.
                        if (v1.x == v2.x) {
                            vertical = true;
                        } else if (v1.y == v2.y) {
                            vertical = false;
                        } else {
                            float slope = (v1.x - v2.x) / (v1.y - v2.y);
                            vertical = slope > -1 && slope < 1;
                        }
                        float width = Math.abs(v2.x - v1.x), height = Math.abs(v2.y - v1.y);
                        float rotate, scale;
                        // Rotate is the edge's angle in degrees from its main axis and scale is
                        // its sine times a quarter of the edge's main extent. Example: v1 (0,0),
                        // v2 (4,-4) is not vertical; rotate is 45 and scale about 0.707, and since
                        // v2 lies right and up of v1, rotate becomes -45.
                        if (!vertical) {
                            rotate = Math.abs((float) (180 * Math.atan(width == 0 ? 0 : height / width) / Math.PI));
                            scale = Math.abs((float) Math.sin(Math.PI * rotate / 180) * width / 4);
                            if ((v2.x > v1.x && v2.y < v1.y) || (v2.x < v1.x && v2.y > v1.y)) {
                                rotate = -rotate;
                            } else {
                                scale = -scale;
                            }
                        } else {
                            // For vertical edges the roles swap: the angle is taken against the y
                            // axis, and both signs flip unless v2 lies right and up or left and
                            // down of v1.
                            rotate = Math.abs((float) (180 * Math.atan(height == 0 ? 0 : width / height) / Math.PI));
                            scale = Math.abs((float) Math.sin(Math.PI * rotate / 180) * height / 4);
                            if ((v2.x > v1.x && v2.y < v1.y) || (v2.x < v1.x && v2.y > v1.y)) {
                            } else {
                                rotate = -rotate;
                                scale = -scale;
                            }
                        }
                        // Arguments in order: edge midpoint, width, height, rotate, scale, then
                        // side 1 for vertical or 0 otherwise, stored in EdgeHandle's x, y, x2, y2,
                        // width, height and side. No duplicate check is made, so each matching
                        // pair adds its own handle.
                        edges.add(new EdgeHandle((v1.x + v2.x) / 2, (v1.y + v2.y) / 2, width, height, rotate, scale, vertical ? 1 : 0));
                    }
                }
            }
        }
        return edges;
    }

    /**
     * Both first-to-third directions must be vertical, both horizontal, or both sloped with slopes
     * within NEARLY (e.g. 0.5 and 0.51 match); any mix of these kinds returns false.
     */
    private boolean sameEdge(EdgePair edgePair, EdgePair selectEdgePair) {
        boolean equalsTemplate = true;
        if (edgePair.third.x != edgePair.first.x && selectEdgePair.third.x != selectEdgePair.first.x) {
            if (edgePair.third.y != edgePair.first.y && selectEdgePair.third.y != selectEdgePair.first.y) {
                float k1 = (edgePair.third.y - edgePair.first.y) / (edgePair.third.x - edgePair.first.x);
                float k2 = (selectEdgePair.third.y - selectEdgePair.first.y) / (selectEdgePair.third.x - selectEdgePair.first.x);
                equalsTemplate = Math.abs(k1 - k2) < Point2.NEARLY;
            } else if (edgePair.third.y != edgePair.first.y || selectEdgePair.third.y != selectEdgePair.first.y) {
                equalsTemplate = false;
            }
        } else if (edgePair.third.x != edgePair.first.x || selectEdgePair.third.x != selectEdgePair.first.x) {
            equalsTemplate = false;
        }
        return equalsTemplate;
    }

    /**
     * Polygons are copied through Polygon.copy, but each CollageState object is shared with this
     * group; locked is not carried over, so the copy starts unlocked.
     */
    public ShapeGroup copy() {
        ShapeGroup copy = new ShapeGroup(shapeId);
        if (this.templates != null) {
            for (int i = 0; i < this.templates.size(); i++) {
                copy.addTemplate(this.templates.get(i).copy(), getEdgeList(i));
            }
        }
        copy.setFlipped(this.flipped);
        return copy;
    }

    /**
     * Holds a vertex and three of its neighbours; sameEdge reads first and third.
     */
    private class EdgePair {
        Point2 first, second, third, fourth;

        public EdgePair(Point2 first, Point2 second, Point2 third, Point2 fourth) {
            this.first = first;
            this.second = second;
            this.third = third;
            this.fourth = fourth;
        }
    }
}
