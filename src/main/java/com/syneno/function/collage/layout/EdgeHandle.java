/*
 * Draggable handle on the border between two neighbouring cells: the inherited x and y give its
 * position, the other fields are stored as passed, and side separates horizontal from vertical.
 */
package com.syneno.function.collage.layout;

/**
 * 可拖拽的边界句柄。
 * 继承自 Point2，表示两个相邻图片之间的可拖拽边界。
 * <p>
 * side = 0 表示水平边，side = 1 表示垂直边。
 */
public class EdgeHandle extends Point2 {

    public final float x2;
    public final float y2;
    public final float width;
    public final float height;
    public int side;

    public EdgeHandle(float x, float y, float x2, float y2, float width, float height, int side) {
        this.x = x;
        this.y = y;
        this.x2 = x2;
        this.y2 = y2;
        this.width = width;
        this.height = height;
        this.side = side;
    }
}
