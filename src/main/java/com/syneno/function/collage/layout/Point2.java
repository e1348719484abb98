/*
 * Mutable 2-D point for the layout code, with exact and tolerance-based equality. nearlyEquals
 * treats points within NEARLY on both axes as the same, e.g. (0.5,0.5) and (0.51,0.49). clone
 * returns copyOf, which subclasses may override.
 */
package com.syneno.function.collage.layout;

public class Point2 {
    /**
     * Tolerance shared by nearlyEquals and by the slope comparison in ShapeGroup.
     */
    public static final float NEARLY = 0.013f;
    public float x, y;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyOf();
    }

    public static Point2 of(float x, float y) {
        return new Point2(x, y);
    }

    public Point2() {
    }

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point2(Point2 point) {
        this.x = point.x;
        this.y = point.y;
    }

    public void set(Point2 point) {
        this.x = point.x;
        this.y = point.y;
    }

    public void setXY(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void offset(float dx, float dy) {
        this.x += dx;
        this.y += dy;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof Point2)) {
            return false;
        }
        if (object == this) {
            return true;
        }
        Point2 point = (Point2) object;
        return x == point.x && y == point.y;
    }

    public boolean nearlyEquals(Object object) {
        if (object == null || !(object instanceof Point2)) {
            return false;
        }
        if (object == this) {
            return true;
        }
        Point2 point = (Point2) object;
        // The comparison is strict, so a difference of exactly NEARLY counts as different.
        return Math.abs(x - point.x) < NEARLY && Math.abs(y - point.y) < NEARLY;
    }

    @Override
    public String toString() {
        return "x = " + x + "  y = " + y;
    }

    protected Point2 copyOf() {
        return new Point2(x, y);
    }
}
