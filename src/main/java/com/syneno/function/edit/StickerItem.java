/*
 * Declares what the media container needs from every item it holds: a type code, hit rects for the
 * content and each handle, touch-driven rotate, scale and move, edge resizes, animated rect
 * changes, flip and rotation state, and release of its bitmap.
 */
package com.syneno.function.edit;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A movable, rotatable, resizable item of MediaContainerView. Rects are in the container's
 * screen space. The handle names do not match their roles: getDeleteRect is the bottom-right
 * (rotate and scale) handle, getScaleRect the top-left (delete) one, getCloseRect the bottom-left
 * (edit) one; setAlpha, setRoundness, setSpacing and setLetterSpacing resize the left, right, top
 * and bottom edges.
 */
public interface StickerItem {
    /** 1 picture, 2 text, 5 video, 6 bitmap. */
    int getType();

    /** Maps screen points into the item's unrotated space. */
    Matrix getMatrix();

    RectF getRect();

    RectF getBoundsRect();

    RectF getDeleteRect();

    RectF getScaleRect();

    RectF getCloseRect();

    RectF getContentRect();

    RectF getRotateRect();

    RectF getBorderRect();

    RectF getFlipRect();

    void setVisible(boolean visible);

    void rotate(float degrees);

    void scale(float factor);

    void translate(float dx, float dy);

    void rotateAndScale(float fromX, float fromY, float toX, float toY);

    void setAlpha(float dx);

    void setRoundness(float dx);

    void setSpacing(float dy);

    void setLetterSpacing(float dy);

    void recycle();

    void setRect(RectF rect, float dx, float dy);

    /**
     * RectTransformListener calls this at every animation step, passing the animated fraction as
     * factor and the same target rect each time.
     */
    void transformRect(RectF rect, float factor);

    boolean isFlipped();

    float getRotation();

    Bitmap getBitmap();

    void setAnimating(boolean horizontal, float zoom);
}
