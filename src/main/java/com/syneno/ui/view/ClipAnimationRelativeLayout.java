/*
 * A RelativeLayout that can limit drawing of its children to a band of height clipHeight from the
 * top. clipHeight follows the view height on each size change unless an open or close animator is
 * running, and any running animator is cancelled when the view is detached from the window.
 */
package com.syneno.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 支持裁剪绘制区域的 RelativeLayout
 */
public class ClipAnimationRelativeLayout extends RelativeLayout {
    private Rect clipRect;
    private int clipHeight;
    private ValueAnimator openAnimator;
    private ValueAnimator closeAnimator;

    public ClipAnimationRelativeLayout(Context context) {
        super(context);
        clipRect = new Rect();
    }

    public ClipAnimationRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipRect = new Rect();
    }

    public ClipAnimationRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clipRect = new Rect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // While an animator runs, clipHeight is not overwritten, so a size change during the
        // animation keeps its current value.
        if (!isAnimating()) {
            clipHeight = h;
        }
    }

    private boolean isAnimating() {
        return (openAnimator != null && openAnimator.isRunning())
                || (closeAnimator != null && closeAnimator.isRunning());
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip is applied only when clipHeight differs from the current height, so at full
        // height children draw without an extra clip.
        if (clipHeight != getHeight()) {
            clipRect.bottom = clipHeight;
            canvas.clipRect(clipRect);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimations();
    }

    private void cancelAnimations() {
        if (openAnimator != null && openAnimator.isRunning()) {
            openAnimator.cancel();
        }
        if (closeAnimator != null && closeAnimator.isRunning()) {
            closeAnimator.cancel();
        }
    }
}
