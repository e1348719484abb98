/*
 * Draws an optional background and, over it, a touch-driven ripple clipped to a path built from
 * the inset bounds. onTouch turns motion events into a touch state, a center and a radius.
 * setTouchState starts or stops the frame task, and updateCenterAndRadius moves both radial
 * gradients through one shared matrix. draw picks the pressed or the released drawing by
 * rippleMode.
 */
package com.syneno.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class RippleDrawable extends Drawable implements Animatable, View.OnTouchListener {

    /**
     * 背景
     */
    private Drawable background;

    /**
     * 进度动画
     */
    private Runnable frameTask;

    /**
     * 配置
     */
    private RippleState style;

    /**
     * 缩放矩阵
     */
    private Matrix matrix;

    /**
     * 水波纹画笔
     */
    private Paint shaderPaint;

    /**
     * 颜色画笔
     */
    private Paint fillPaint;

    /**
     * 水波纹渐变
     */
    private RadialGradient rippleGradient;

    /**
     * 释放渐变
     */
    private RadialGradient releaseGradient;

    /**
     * 是否运行中
     */
    private boolean running;

    /**
     * 开始时间
     */
    private long startTime;

    /**
     * 半径
     */
    private float radius;

    /**
     * 当前点击位置
     */
    private PointF center;

    /**
     * 水波纹半径
     */
    private int maxRadius;

    /**
     * 填充颜色
     */
    private int fillColor;

    /**
     * 当前颜色
     */
    private int color;

    /**
     * 当前透明度
     */
    private float fillAlpha;

    /**
     * 水波透明度
     */
    private float shaderAlpha;

    /**
     * 当前透明度
     */
    private int alpha;

    /**
     * 当前边界
     */
    private RectF bounds;

    /**
     * 绘制区域路径
     */
    private Path path;

    /**
     * 扩散模式
     */
    private int rippleMode;

    /**
     * 当前触摸状态
     */
    private int touchState;


    /**
     * Only stored here; drawRipple scales this 0–255 value by fillAlpha and shaderAlpha at each
     * draw.
     */
    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        shaderPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Setting the current state again does nothing, and from state 0 only state 1 is accepted. Any
     * new state other than 0 and 2 calls start; 0 and 2 call stop.
     */
    private void setTouchState(int state) {
        if (touchState != state && (!(touchState == 0) || state == 1)) {
            touchState = state;
            if (!(touchState == 0)
                    && !(touchState == 2))
                start();
            else stop();
        }
    }

    /**
     * Rebuilds the matrix only when the point or the radius really changes, and returns whether it
     * did so callers can skip redrawing. Translating to (x, y) and then scaling by radius / 16
     * about that same point keeps the gradient origin on the touch point; for example r = 48 gives
     * scale 3.
     */
    private boolean updateCenterAndRadius(float x, float y, float r) {
        if (!(center.x == x && center.y == y) ||
                radius != r) {
            center.set(x, y);
            radius = r;
            float scale = radius / 16f;
            matrix.reset();
            matrix.postTranslate(x, y);
            matrix.postScale(scale, scale, x, y);
            rippleGradient.setLocalMatrix(matrix);
            if (releaseGradient != null)
                releaseGradient.setLocalMatrix(matrix);
            return true;
        }
        return false;
    }

    /**
     * The background takes the full bounds, while the ripple path uses the bounds shrunk by the
     * insets, e.g. (0, 0, 100, 40) with every inset 4 gives (4, 4, 96, 36). A shape other than
     * RECTANGLE or OVAL leaves the path empty.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        if (background != null)
            background.setBounds(bounds);
        this.bounds.set(bounds.left + style.insetLeft,
                bounds.top + style.insetTop,
                bounds.right - style.insetRight,
                bounds.bottom - style.insetBottom);
        path.reset();
        switch (style.shape) {
            case GradientDrawable.RECTANGLE: {
                path.addRoundRect(this.bounds, style.cornerRadii, Path.Direction.CW);
                break;
            }
            case GradientDrawable.OVAL: {
                path.addOval(this.bounds, Path.Direction.CW);
                break;
            }
        }
    }

    @Override
    public boolean isStateful() {
        return background != null && background.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return background != null && background.setState(state);
    }


    /**
     * Modes -1 and 0 share the pressed drawing and mode 1 uses the released one. Any other mode
     * draws only the background.
     */
    @Override
    public void draw(Canvas canvas) {
        if (background != null)
            background.draw(canvas);
        switch (rippleMode) {
            case -1:
            case 0: {
                drawRipple(canvas);
                break;
            }
            case 1: {
                drawReleased(canvas);
                break;
            }
            default:
        }
    }

    /**
     * The fill alpha is alpha times fillAlpha, e.g. 255 × 0.5 rounds to 128. The gradient layer is
     * drawn only once radius is positive.
     */
    private void drawRipple(final Canvas canvas) {
        if (touchState == 0)
            return;
        if (fillAlpha > 0) { //绘制一个填充色
            fillPaint.setColor(color);
            fillPaint.setAlpha(Math.round(alpha * fillAlpha));
            canvas.drawPath(path, fillPaint);
        }
        if (radius > 0 && shaderAlpha > 0) {
            shaderPaint.setAlpha(Math.round(alpha * shaderAlpha));
            shaderPaint.setShader(rippleGradient);
            canvas.drawPath(path, shaderPaint);
        }
    }


    /**
     * In state 4 a zero radius paints a flat fillColor and a positive radius paints
     * releaseGradient. Other non-zero states paint rippleGradient once radius is positive.
     */
    private void drawReleased(final Canvas canvas) {
        if (touchState == 0)
            return;
        if (touchState == 4) {
            if (radius == 0) {
                fillPaint.setColor(fillColor);
                canvas.drawPath(path, fillPaint);
            } else {
                shaderPaint.setShader(releaseGradient);
                canvas.drawPath(path, shaderPaint);
            }
        } else if (radius > 0) {
            shaderPaint.setShader(rippleGradient);
            canvas.drawPath(path, shaderPaint);
        }
    }

    /**
     * Takes the far edge on each axis, so a circle of this radius around the point covers the
     * whole area. Example: bounds (0, 0, 100, 50) and point (10, 10) give corner (100, 50) and
     * sqrt(90² + 40²) ≈ 98.49, which rounds to 98.
     */
    private int distanceToFarthestCorner(float x, float y) {
        final float rX = x < bounds.centerX() ? bounds.right : bounds.left;
        final float rY = y < bounds.centerY() ? bounds.bottom : bounds.top;
        return (int) Math.round(Math.sqrt(Math.pow(rX - x, 2) + Math.pow(rY - y, 2)));
    }

    /**
     * Always consumes the event. Down or move from state 0 or 4 restarts at the touch point with
     * radius 0, measuring maxRadius first in modes 1 and -1. In other states mode 0 makes the
     * center follow the finger. Up or cancel is ignored in state 0, moves state 2 to 4 and moves
     * any other state to 3.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                if (touchState == 0 || touchState == 4) {
                    if (rippleMode == 1 || rippleMode == -1)
                        maxRadius = distanceToFarthestCorner(event.getX(), event.getY());
                    updateCenterAndRadius(event.getX(), event.getY(), 0f);
                    setTouchState(1);
                } else if (rippleMode == 0
                        && updateCenterAndRadius(event.getX(), event.getY(), radius)) {
                    invalidateSelf();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (touchState == 0)
                    break;
                if (touchState == 2) {
                    if (rippleMode == 1 || rippleMode == -1)
                        updateCenterAndRadius(center.x, center.y, 0f);
                    setTouchState(4);
                } else {
                    setTouchState(3);
                }
                break;
            }
        }
        return true;
    }

    private void resetStartTime() {
        this.startTime = SystemClock.uptimeMillis();
    }

    /**
     * The isRunning guard keeps repeated calls from resetting startTime or stacking tasks. The
     * first frame runs 16 ms later.
     */
    @Override
    public void start() {
        if (!isRunning()) {
            resetStartTime();
            scheduleSelf(frameTask, SystemClock.uptimeMillis() + 16);
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(frameTask);
        invalidateSelf();
    }

    /**
     * States 0 and 2 count as stopped whatever the flag holds.
     */
    @Override
    public boolean isRunning() {
        return touchState != 0 && touchState != 2 && running;
    }

    /**
     * Any scheduling, including the one made by start, marks the drawable as running before the
     * base class takes the task.
     */
    @Override
    public void scheduleSelf(Runnable what, long when) {
        running = true;
        super.scheduleSelf(what, when);
    }

    public static class RippleState {
        //填充区域的形状 参考 GradientDrawable.RECTANGLE GradientDrawable.OVAL
        int shape;
        int insetLeft;
        int insetTop;
        int insetRight;
        int insetBottom;
        //只有填充区域的形状为GradientDrawable.RECTANGLE时 才有圆角 参考 GradientDrawable#setCornerRadii(float[])
        float[] cornerRadii;
    }

    private static final float[] GRADIENT_STOPS = new float[]{0f, 0.99f, 1f};

}
