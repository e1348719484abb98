/*
 * Keeps an unrotated crop rectangle plus a separate rotation angle and drives it as a StickerItem,
 * with six square handles kept around its corners and edge midpoints. The four edge-drag methods
 * rotate the corners into screen space, push one edge along the rotated direction, rotate back
 * about the new centre and take the bounds. Scale, translate, setRect and transformRect change the
 * rectangle directly, and each change is followed by updateHandles or an equal offset of every
 * handle, so the handle getters stay in step with the rectangle. Bitmaps arrive through onFrame,
 * which also signals the optional Callback; recycle releases the frame sources and drops the
 * callback.
 */
package com.syneno.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.function.collage.GeometryUtils;
import com.syneno.function.collage.layout.Segment;
import com.syneno.function.view.MediaQueries;
import com.syneno.function.edit.StickerItem;
import com.syneno.media.bitmap.BitmapSource;

public class CropEditor implements StickerItem,
        pl.droidsonroids.gif.GifDrawable.FrameListener {
    /**
     * Notified from onFrame each time a new bitmap has been stored.
     */
    public interface Callback {
        void onBitmapSet();
    }

    private Callback callback;

    /**
     * Minimum width in pixels: scale and the edge drags reject narrower results, and setAlpha and
     * setLetterSpacing also reject results shorter than this.
     */
    public static final int minSize;
    /**
     * Upper width limit, checked only by scale.
     */
    public static final float maxSize;
    /**
     * Half the side of each handle square; every handle reaches this far on each side of its
     * anchor point.
     */
    public static final int buttonSize;

    static {
        // Resolved once, when the class is initialized, from the resources of the AppContext
        // context.
        minSize = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.scale_smallest_size);
        maxSize = MediaQueries.maxSize;
        buttonSize = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.image_edit_operation_button_size);
    }

    /**
     * Reused by getMatrix on every call, so the returned object is shared and changes on the next
     * call.
     */
    private Matrix rotationMatrix;
    private Bitmap bitmap;
    /**
     * player supplies the frame count and delay, and frameProvider supplies frames by index;
     * recycle may release both.
     */
    private BitmapSource player;
    private BitmapSource frameProvider;

    /**
     * Unrotated crop rectangle; the rotation is applied separately, about this rectangle's centre.
     */
    private RectF cropRect;
    private RectF bottomRightHandle;
    private RectF topLeftHandle;
    private RectF leftHandle;
    private RectF rightHandle;
    private RectF topHandle;
    private RectF bottomHandle;
    /**
     * Copy of cropRect taken after translate or an accepted scale; getBoundsRect hands out this
     * object itself.
     */
    private RectF lastRect;

    /**
     * Stores the flag passed to setVisible.
     */
    private boolean locked;
    /**
     * Degrees accumulated by rotate; the value is never wrapped, so it can go past 360.
     */
    private float rotation;

    /**
     * Drag start coordinates recorded by setAnimating, one for each axis.
     */
    private float horizontalDragStart;
    private float verticalDragStart;

    /**
     * Every rectangle starts empty and the rotation starts at zero; cropRect has no size until
     * setRect, transformRect or an edge drag changes it.
     */
    public CropEditor() {
        leftHandle = new RectF();
        rightHandle = new RectF();
        topHandle = new RectF();
        bottomHandle = new RectF();
        topLeftHandle = new RectF();
        bottomRightHandle = new RectF();

        lastRect = new RectF();
        rotationMatrix = new Matrix();
        cropRect = new RectF();
    }


    @Override
    public void onFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (callback != null)
            callback.onBitmapSet();
    }

    /**
     * Rebuilds six squares, each 2 * buttonSize wide, centred on the bottom-right corner, the
     * top-left corner and the midpoints of the left, right, top and bottom edges. Example:
     * cropRect (100,100,300,200) with buttonSize 20 puts the top handle at (180,80,220,120).
     */
    private void updateHandles() {
        bottomRightHandle.left = cropRect.right - buttonSize;
        bottomRightHandle.top = cropRect.bottom - buttonSize;
        bottomRightHandle.right = cropRect.right + buttonSize;
        bottomRightHandle.bottom = cropRect.bottom + buttonSize;

        topLeftHandle.left = cropRect.left - buttonSize;
        topLeftHandle.top = cropRect.top - buttonSize;
        topLeftHandle.right = cropRect.left + buttonSize;
        topLeftHandle.bottom = cropRect.top + buttonSize;

        leftHandle.left = cropRect.left - buttonSize;
        leftHandle.top = (cropRect.top + cropRect.bottom) / 2 - buttonSize;
        leftHandle.right = cropRect.left + buttonSize;
        leftHandle.bottom = (cropRect.top + cropRect.bottom) / 2 + buttonSize;

        rightHandle.left = cropRect.right - buttonSize;
        rightHandle.top = (cropRect.top + cropRect.bottom) / 2 - buttonSize;
        rightHandle.right = cropRect.right + buttonSize;
        rightHandle.bottom = (cropRect.top + cropRect.bottom) / 2 + buttonSize;

        topHandle.left = (cropRect.left + cropRect.right) / 2 - buttonSize;
        topHandle.top = cropRect.top - buttonSize;
        topHandle.right = (cropRect.left + cropRect.right) / 2 + buttonSize;
        topHandle.bottom = cropRect.top + buttonSize;

        bottomHandle.left = (cropRect.left + cropRect.right) / 2 - buttonSize;
        bottomHandle.top = cropRect.bottom - buttonSize;
        bottomHandle.right = (cropRect.left + cropRect.right) / 2 + buttonSize;
        bottomHandle.bottom = cropRect.bottom + buttonSize;
    }

    public int getFrameCount() {
        // Reports one frame when there is no player.
        return player != null ? player.getSize() : 1;
    }

    public float getFrameDelay() {
        // Divides player.getCount() by player.getSize() expressed in thousandths; count 500 and
        // size 10 give 500 / 0.01 = 50000. Returns 0 when there is no player.
        return player != null ? (float) (player.getCount() / (player.getSize() * 1.0D / 1000)) : 0;
    }

    public Bitmap getFrame(int index) {
        // Reads the frame at the given index from frameProvider.
        return frameProvider.getBitmap(index);
    }

    @Override
    public boolean isFlipped() {
        return false;
    }

    @Override
    public RectF getRect() {
        // Returns a copy, like the handle getters below, so callers cannot move the stored
        // rectangle through the result.
        return new RectF(cropRect);
    }

    @Override
    public RectF getDeleteRect() {
        // The delete area is the bottom-right corner handle.
        return new RectF(bottomRightHandle);
    }

    @Override
    public RectF getCloseRect() {
        // No close area exists, so callers receive null.
        return null;
    }

    @Override
    public RectF getScaleRect() {
        // The scale area is the top-left corner handle.
        return new RectF(topLeftHandle);
    }

    @Override
    public RectF getContentRect() {
        // The content area is the left-edge handle.
        return new RectF(leftHandle);
    }

    @Override
    public RectF getRotateRect() {
        // The rotate area is the right-edge handle.
        return new RectF(rightHandle);
    }

    @Override
    public RectF getBorderRect() {
        // The border area is the top-edge handle.
        return new RectF(topHandle);
    }

    @Override
    public RectF getFlipRect() {
        // The flip area is the bottom-edge handle.
        return new RectF(bottomHandle);
    }

    @Override
    public void setVisible(boolean locked) {
        // Only stores the flag in locked.
        this.locked = locked;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    @Override
    public Matrix getMatrix() {
        // setRotate replaces any earlier state, so a previous call leaves nothing behind; the
        // angle is negated and pivots on the crop centre.
        rotationMatrix.setRotate(-rotation, cropRect.centerX(), cropRect.centerY());
        return rotationMatrix;
    }

    @Override
    public void rotateAndScale(float startX, float startY, float endX, float endY) {
        final float centerX = cropRect.centerX();
        final float centerY = cropRect.centerY();

        // Reference point one pixel to the right of the centre, so both angles are measured from
        // the positive x direction.
        final float refPtX = centerX + 1;
        final float refPtY = centerY;

        float startDeltaX = startX - centerX;
        float startDeltaY = startY - centerY;
        float endDeltaX = endX - centerX;
        float endDeltaY = endY - centerY;

        final float scaleFactor = (float) (Math.sqrt(endDeltaX * endDeltaX +
                endDeltaY * endDeltaY) / Math.sqrt(startDeltaX * startDeltaX +
                startDeltaY * startDeltaY));

        double startAngle = GeometryUtils.angleAt(centerX, centerY, startX, startY, refPtX, refPtY);
        double endAngle = GeometryUtils.angleAt(centerX, centerY, endX, endY, refPtX, refPtY);

        final int startQuadrant = GeometryUtils.quadrantOf(startDeltaX, startDeltaY);
        final int endQuadrant = GeometryUtils.quadrantOf(endDeltaX, endDeltaY);

        // Angles of points that quadrantOf places in quadrant 1 or 2 change sign before the
        // difference is taken.
        if (endQuadrant == 1 || endQuadrant == 2) {
            endAngle = -endAngle;
        }
        if (startQuadrant == 1 || startQuadrant == 2) {
            startAngle = -startAngle;
        }

        final double deltaAngle = endAngle - startAngle;
        // scale may reject the new size and leave the rectangle as it was, but the rotation is
        // still applied afterwards.
        scale(scaleFactor);
        rotate((float) deltaAngle);
    }

    @Override
    public void setSpacing(float touchOffset) {
        float[] topLeft = new float[]{
                cropRect.left, cropRect.top
        };
        float[] topRight = new float[]{
                cropRect.right, cropRect.top
        };
        float[] bottomLeft = new float[]{
                cropRect.left, cropRect.bottom
        };
        float[] bottomRight = new float[]{
                cropRect.right, cropRect.bottom
        };
        float[] rotatedTopLeft = new float[2];
        float[] rotatedTopRight = new float[2];
        float[] rotatedBottomLeft = new float[2];
        float[] rotatedBottomRight = new float[2];

        // Maps the unrotated corners to their on-screen positions, rotated about the current
        // centre.
        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation(), cropRect.centerX(), cropRect.centerY());

        matrix.mapPoints(rotatedTopLeft, topLeft);
        matrix.mapPoints(rotatedTopRight, topRight);
        matrix.mapPoints(rotatedBottomLeft, bottomLeft);
        matrix.mapPoints(rotatedBottomRight, bottomRight);

        // Built from the top edge with y negated, so the segment uses y-up coordinates for the
        // angle calculation.
        Segment topLine = new Segment(rotatedTopLeft[0], -rotatedTopLeft[1],
                rotatedTopRight[0], -rotatedTopRight[1]);
        double deltaX;
        double deltaY;
        // Axis-aligned edges skip the trigonometry, and the whole offset goes into x or into y.
        if (topLine.isHorizontal()) {
            deltaX = touchOffset;
            deltaY = 0;
        } else if (topLine.isVertical()) {
            deltaX = 0;
            deltaY = touchOffset;
        } else {
            // The edge angle falls into one of four 90-degree bands. Each band is reduced to an
            // acute angle before cos and sin split touchOffset into x and y parts, with the signs
            // set for that band.
            double lineAngle = GeometryUtils.lineAngle(topLine,
                    GeometryUtils.quadrantOf(rotatedTopLeft[0] - rotatedTopRight[0], rotatedTopLeft[1] - rotatedTopRight[1]));
            if (lineAngle < 90) {
                lineAngle = Math.toRadians(lineAngle);
                if (touchOffset < 0) {
                    deltaX = -touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * touchOffset;
                } else {
                    deltaX = -touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * touchOffset;
                }
            } else if (lineAngle < 180) {
                lineAngle = Math.toRadians(180 - lineAngle);
                if (touchOffset < 0) {
                    deltaX = touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * touchOffset;
                } else {
                    deltaX = touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * touchOffset;
                }
            } else if (lineAngle < 270) {
                lineAngle = Math.toRadians(270 - lineAngle);
                if (touchOffset < 0) {
                    deltaX = touchOffset * Math.sin(lineAngle);
                    deltaY = -Math.cos(lineAngle) * touchOffset;
                } else {
                    deltaX = touchOffset * Math.sin(lineAngle);
                    deltaY = -Math.cos(lineAngle) * touchOffset;
                }
            } else {
                lineAngle = Math.toRadians(360 - lineAngle);
                if (touchOffset < 0) {
                    deltaX = -touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * -touchOffset;
                } else {
                    deltaX = -touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * -touchOffset;
                }
            }
        }

        // Only the two left corners move; the right corners stay where they are.
        rotatedTopLeft[0] += (float) deltaX;
        rotatedTopLeft[1] += (float) deltaY;
        rotatedBottomLeft[0] += (float) deltaX;
        rotatedBottomLeft[1] += (float) deltaY;

        // Moving one edge shifts the centre, so the centre of the moved corners' bounds becomes
        // the pivot for undoing the rotation.
        RectF rotatedBounds = GeometryUtils.boundsOf(rotatedTopLeft, rotatedBottomLeft, rotatedTopRight, rotatedBottomRight);
        // Rotate the moved corners back around the new center
        matrix.reset();
        matrix.postRotate(-getRotation(), rotatedBounds.centerX(), rotatedBounds.centerY());

        matrix.mapPoints(rotatedTopLeft);
        matrix.mapPoints(rotatedBottomLeft);
        matrix.mapPoints(rotatedTopRight);
        matrix.mapPoints(rotatedBottomRight);

        // With the rotation undone, the bounds of the corners give the new unrotated rectangle.
        RectF result = GeometryUtils.boundsOf(rotatedTopLeft, rotatedBottomLeft, rotatedTopRight, rotatedBottomRight);
        // A rejected drag leaves cropRect and the handles untouched.
        if (result.width() < minSize) {
            return;
        }
        cropRect = new RectF(result);
        // Keeps left no greater than right.
        cropRect.left = Math.min(cropRect.left, cropRect.right);
        updateHandles();

    }

    @Override
    public void setRoundness(float touchOffset) {
        float[] topLeft = new float[]{
                cropRect.left, cropRect.top
        };
        float[] topRight = new float[]{
                cropRect.right, cropRect.top
        };
        float[] bottomLeft = new float[]{
                cropRect.left, cropRect.bottom
        };
        float[] bottomRight = new float[]{
                cropRect.right, cropRect.bottom
        };
        float[] rotatedTopLeft = new float[2];
        float[] rotatedTopRight = new float[2];
        float[] rotatedBottomLeft = new float[2];
        float[] rotatedBottomRight = new float[2];

        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation(), cropRect.centerX(), cropRect.centerY());

        matrix.mapPoints(rotatedTopLeft, topLeft);
        matrix.mapPoints(rotatedTopRight, topRight);
        matrix.mapPoints(rotatedBottomLeft, bottomLeft);
        matrix.mapPoints(rotatedBottomRight, bottomRight);

        // Uses the top edge with y negated, as setSpacing does, but takes the quadrant from
        // top-right minus top-left, the reverse order.
        Segment rightLine = new Segment(rotatedTopLeft[0], -rotatedTopLeft[1],
                rotatedTopRight[0], -rotatedTopRight[1]);
        double deltaX;
        double deltaY;
        if (rightLine.isHorizontal()) {
            deltaX = touchOffset;
            deltaY = 0;
        } else if (rightLine.isVertical()) {
            deltaX = 0;
            deltaY = touchOffset;
        } else {
            double lineAngle = GeometryUtils.lineAngle(rightLine,
                    GeometryUtils.quadrantOf(rotatedTopRight[0] - rotatedTopLeft[0], rotatedTopRight[1] - rotatedTopLeft[1]));
            if (lineAngle < 90) {
                lineAngle = Math.toRadians(lineAngle);
                if (touchOffset < 0) {
                    deltaX = touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * -touchOffset;
                } else {
                    deltaX = touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * -touchOffset;
                }
            } else if (lineAngle < 180) {
                lineAngle = Math.toRadians(180 - lineAngle);
                if (touchOffset < 0) {
                    deltaX = -touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * -touchOffset;
                } else {
                    deltaX = -touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * -touchOffset;
                }
            } else if (lineAngle < 270) {
                lineAngle = Math.toRadians(270 - lineAngle);
                if (touchOffset < 0) {
                    deltaX = -touchOffset * Math.sin(lineAngle);
                    deltaY = Math.cos(lineAngle) * touchOffset;
                } else {
                    deltaX = -touchOffset * Math.sin(lineAngle);
                    deltaY = Math.cos(lineAngle) * touchOffset;
                }
            } else {
                lineAngle = Math.toRadians(360 - lineAngle);
                if (touchOffset < 0) {
                    deltaX = touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * touchOffset;
                } else {
                    deltaX = touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * touchOffset;
                }
            }
        }

        // Only the two right corners move.
        rotatedTopRight[0] += (float) deltaX;
        rotatedTopRight[1] += (float) deltaY;
        rotatedBottomRight[0] += (float) deltaX;
        rotatedBottomRight[1] += (float) deltaY;

        RectF rotatedBounds = GeometryUtils.boundsOf(rotatedTopLeft, rotatedBottomLeft, rotatedTopRight, rotatedBottomRight);
        // Rotate the moved corners back around the new center
        matrix.reset();
        matrix.postRotate(-getRotation(), rotatedBounds.centerX(), rotatedBounds.centerY());

        matrix.mapPoints(rotatedTopLeft);
        matrix.mapPoints(rotatedBottomLeft);
        matrix.mapPoints(rotatedTopRight);
        matrix.mapPoints(rotatedBottomRight);

        RectF result = GeometryUtils.boundsOf(rotatedTopLeft, rotatedBottomLeft, rotatedTopRight, rotatedBottomRight);
        // Only the width is tested here; the height is not.
        if (result.width() < minSize)
            return;
        cropRect = new RectF(result);
        cropRect.left = Math.min(cropRect.left, cropRect.right);
        updateHandles();

    }

    @Override
    public void setAlpha(float touchOffset) {
        float[] topLeft = new float[]{
                cropRect.left, cropRect.top
        };
        float[] topRight = new float[]{
                cropRect.right, cropRect.top
        };
        float[] bottomLeft = new float[]{
                cropRect.left, cropRect.bottom
        };
        float[] bottomRight = new float[]{
                cropRect.right, cropRect.bottom
        };
        float[] rotatedTopLeft = new float[2];
        float[] rotatedTopRight = new float[2];
        float[] rotatedBottomLeft = new float[2];
        float[] rotatedBottomRight = new float[2];

        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation(), cropRect.centerX(), cropRect.centerY());

        matrix.mapPoints(rotatedTopLeft, topLeft);
        matrix.mapPoints(rotatedTopRight, topRight);
        matrix.mapPoints(rotatedBottomLeft, bottomLeft);
        matrix.mapPoints(rotatedBottomRight, bottomRight);

        // Built from the left edge, running from top to bottom, with y negated.
        Segment leftLine = new Segment(rotatedTopLeft[0], -rotatedTopLeft[1],
                rotatedBottomLeft[0], -rotatedBottomLeft[1]);
        double deltaX;
        double deltaY;
        if (leftLine.isHorizontal()) {
            deltaX = touchOffset;
            deltaY = 0;
        } else if (leftLine.isVertical()) {
            deltaX = 0;
            deltaY = touchOffset;
        } else {
            double lineAngle = GeometryUtils.lineAngle(leftLine,
                    GeometryUtils.quadrantOf(rotatedTopLeft[0] - rotatedBottomLeft[0], rotatedTopLeft[1] - rotatedBottomLeft[1]));
            if (lineAngle < 90) {
                lineAngle = Math.toRadians(lineAngle);
                if (touchOffset < 0) {
                    deltaX = -touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * touchOffset;
                } else {
                    deltaX = -touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * touchOffset;
                }
            } else if (lineAngle < 180) {
                lineAngle = Math.toRadians(180 - lineAngle);
                if (touchOffset < 0) {
                    deltaX = touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * touchOffset;
                } else {
                    deltaX = touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * touchOffset;
                }
            } else if (lineAngle < 270) {
                lineAngle = Math.toRadians(270 - lineAngle);
                if (touchOffset < 0) {
                    deltaX = touchOffset * Math.sin(lineAngle);
                    deltaY = -Math.cos(lineAngle) * touchOffset;
                } else {
                    deltaX = touchOffset * Math.sin(lineAngle);
                    deltaY = -Math.cos(lineAngle) * touchOffset;
                }
            } else {
                lineAngle = Math.toRadians(360 - lineAngle);
                if (touchOffset < 0) {
                    deltaX = -touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * -touchOffset;
                } else {
                    deltaX = -touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * -touchOffset;
                }
            }
        }

        // Only the two top corners move.
        rotatedTopLeft[0] += (float) deltaX;
        rotatedTopLeft[1] += (float) deltaY;
        rotatedTopRight[0] += (float) deltaX;
        rotatedTopRight[1] += (float) deltaY;

        RectF rotatedBounds = GeometryUtils.boundsOf(rotatedTopLeft, rotatedBottomLeft, rotatedTopRight, rotatedBottomRight);
        // Rotate the moved corners back around the new center
        matrix.reset();
        matrix.postRotate(-getRotation(), rotatedBounds.centerX(), rotatedBounds.centerY());

        matrix.mapPoints(rotatedTopLeft);
        matrix.mapPoints(rotatedBottomLeft);
        matrix.mapPoints(rotatedTopRight);
        matrix.mapPoints(rotatedBottomRight);

        RectF result = GeometryUtils.boundsOf(rotatedTopLeft, rotatedBottomLeft, rotatedTopRight, rotatedBottomRight);
        if (result.width() < minSize || result.height() < minSize)
            return;
        cropRect = new RectF(result);
        cropRect.left = Math.min(cropRect.left, cropRect.right);
        updateHandles();

    }

    @Override
    public void setLetterSpacing(float touchOffset) {
        float[] topLeft = new float[]{
                cropRect.left, cropRect.top
        };
        float[] topRight = new float[]{
                cropRect.right, cropRect.top
        };
        float[] bottomLeft = new float[]{
                cropRect.left, cropRect.bottom
        };
        float[] bottomRight = new float[]{
                cropRect.right, cropRect.bottom
        };
        float[] rotatedTopLeft = new float[2];
        float[] rotatedTopRight = new float[2];
        float[] rotatedBottomLeft = new float[2];
        float[] rotatedBottomRight = new float[2];

        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation(), cropRect.centerX(), cropRect.centerY());

        matrix.mapPoints(rotatedTopLeft, topLeft);
        matrix.mapPoints(rotatedTopRight, topRight);
        matrix.mapPoints(rotatedBottomLeft, bottomLeft);
        matrix.mapPoints(rotatedBottomRight, bottomRight);

        // Uses the left edge again, but from bottom to top, so its quadrant comes from bottom-left
        // minus top-left.
        Segment bottomLine = new Segment(rotatedBottomLeft[0], -rotatedBottomLeft[1],
                rotatedTopLeft[0], -rotatedTopLeft[1]);
        double deltaX;
        double deltaY;
        if (bottomLine.isHorizontal()) {
            deltaX = touchOffset;
            deltaY = 0;
        } else if (bottomLine.isVertical()) {
            deltaX = 0;
            deltaY = touchOffset;
        } else {
            double lineAngle = GeometryUtils.lineAngle(bottomLine,
                    GeometryUtils.quadrantOf(rotatedBottomLeft[0] - rotatedTopLeft[0], rotatedBottomLeft[1] - rotatedTopLeft[1]));
            if (lineAngle < 90) {
                lineAngle = Math.toRadians(lineAngle);
                if (touchOffset < 0) {
                    deltaX = touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * -touchOffset;
                } else {
                    deltaX = touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * -touchOffset;
                }
            } else if (lineAngle < 180) {
                lineAngle = Math.toRadians(180 - lineAngle);
                if (touchOffset < 0) {
                    deltaX = -touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * -touchOffset;
                } else {
                    deltaX = -touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * -touchOffset;
                }
            } else if (lineAngle < 270) {
                lineAngle = Math.toRadians(270 - lineAngle);
                if (touchOffset < 0) {
                    deltaX = -touchOffset * Math.sin(lineAngle);
                    deltaY = Math.cos(lineAngle) * touchOffset;
                } else {
                    deltaX = -touchOffset * Math.sin(lineAngle);
                    deltaY = Math.cos(lineAngle) * touchOffset;
                }
            } else {
                lineAngle = Math.toRadians(360 - lineAngle);
                if (touchOffset < 0) {
                    deltaX = touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * touchOffset;
                } else {
                    deltaX = touchOffset * Math.cos(lineAngle);
                    deltaY = Math.sin(lineAngle) * touchOffset;
                }
            }
        }

        // Only the two bottom corners move.
        rotatedBottomLeft[0] += (float) deltaX;
        rotatedBottomLeft[1] += (float) deltaY;
        rotatedBottomRight[0] += (float) deltaX;
        rotatedBottomRight[1] += (float) deltaY;

        RectF rotatedBounds = GeometryUtils.boundsOf(rotatedTopLeft, rotatedBottomLeft, rotatedTopRight, rotatedBottomRight);
        // Rotate the moved corners back around the new center
        matrix.reset();
        matrix.postRotate(-getRotation(), rotatedBounds.centerX(), rotatedBounds.centerY());

        matrix.mapPoints(rotatedTopLeft);
        matrix.mapPoints(rotatedBottomLeft);
        matrix.mapPoints(rotatedTopRight);
        matrix.mapPoints(rotatedBottomRight);

        RectF result = GeometryUtils.boundsOf(rotatedTopLeft, rotatedBottomLeft, rotatedTopRight, rotatedBottomRight);
        if (result.width() < minSize || result.height() < minSize)
            return;
        cropRect = new RectF(result);
        cropRect.left = Math.min(cropRect.left, cropRect.right);
        updateHandles();

    }

    @Override
    public void translate(float deltaX, float deltaY) {
        cropRect.offset(deltaX, deltaY);
        bottomRightHandle.offset(deltaX, deltaY);
        topLeftHandle.offset(deltaX, deltaY);
        leftHandle.offset(deltaX, deltaY);
        rightHandle.offset(deltaX, deltaY);
        topHandle.offset(deltaX, deltaY);
        bottomHandle.offset(deltaX, deltaY);
        lastRect.set(cropRect);
    }

    @Override
    public void setRect(RectF rect, float offsetX, float offsetY) {
        cropRect.left = (rect.left - offsetX);
        cropRect.right = (rect.right - offsetX);
        cropRect.top = (rect.top - offsetY);
        cropRect.bottom = rect.bottom - offsetY;
        updateHandles();
    }

    @Override
    public void transformRect(RectF scaledCropRect, float scaleFactor) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleFactor, scaleFactor, cropRect.centerX(), cropRect.centerY());
        matrix.mapRect(cropRect, scaledCropRect);
        updateHandles();
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public RectF getBoundsRect() {
        return lastRect;
    }

    @Override
    public void scale(float scaleFactor) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleFactor, scaleFactor, cropRect.centerX(), cropRect.centerY());
        RectF scaledCropRect = new RectF();
        matrix.mapRect(scaledCropRect, cropRect);
        if (scaledCropRect.width() < CropEditor.minSize ||
                scaledCropRect.width() > CropEditor.maxSize)
            return;
        cropRect = scaledCropRect;
        updateHandles();
        lastRect.set(cropRect);
    }

    @Override
    public void rotate(float deltaAngle) {
        rotation += deltaAngle;
    }

    @Override
    public void setAnimating(boolean horizontal, float dragStart) {
        if (horizontal) {
            horizontalDragStart = dragStart;
        } else {
            verticalDragStart = dragStart;
        }
    }


    @Override
    public void recycle() {
        if (player != null && !player.isReady())
            player.release();
        if (frameProvider != null && !frameProvider.isReady())
            frameProvider.release();

        this.callback = null;
    }
}
