/*
 * Line through two points, stored as a fixed y (horizontal), a fixed x (vertical), or a slope and
 * intercept, and queried for y at a given x or x at a given y.
 */
package com.syneno.function.collage.layout;

/**
 * 基础线段类，用于 x、y 轴垂直线、非垂直线不同的判断及计算
 */
public class Segment {
    private boolean horizontal = false;
    private boolean vertical = false;
    private float horizontalY;
    private float verticalX;
    private float slope;
    private float intercept;

    public Segment(float x1, float y1, float x2, float y2) {
        // Horizontal is tested first, so two equal points count as horizontal.
        if (y1 == y2) {
            horizontal = true;
            horizontalY = y1;
        } else if (x1 == x2) {
            vertical = true;
            verticalX = x1;
        } else {
            slope = (y2 - y1) / (x2 - x1);
            intercept = y1 - slope * x1;
        }
    }

    public float getSlope() {
        return slope;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isVertical() {
        return vertical;
    }

    public float yAt(float x) {
        // A vertical segment gives 0 here, as a horizontal one does in xAt.
        return horizontal ? horizontalY : vertical ? 0 : slope * x + intercept;
    }

    public float xAt(float y) {
        return horizontal ? 0 : vertical ? verticalX : (y - intercept) / slope;
    }
}
