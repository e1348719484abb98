/*
 * Animates one bitmap from a starting rectangle to a target rectangle and draws it there, for an
 * image entering and leaving the cover. startShowAnimation and startHideAnimation set the
 * rectangles, then post a matrix build that starts a single reused MatrixAnimation through
 * setAnimationImageMatrix. Each onDraw samples that animation and maps baseRect through its matrix
 * into destRect via setDrawMatrix, which invalidates again until the animation ends. When a hide
 * ends, the listener is told and drawing stops.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.syneno.function.view.MatrixAnimation;

public class CollageCoverView extends RelativeLayout {
    private RectF sizeRect;
    private RectF transformedRect;
    private RectF destRect;
    private RectF baseRect;
    private RectF finalRect;

    private Bitmap image;
    private boolean showing = false;

    private boolean entering = false;
    private boolean exiting = false;
    /**
     * True from setAnimationImageMatrix until a frame finds the animation finished or absent;
     * while set, a posted show request is skipped.
     */
    private boolean animating = false;

    private MatrixAnimation animation = null;
    private Transformation transformation = null;

    private Matrix animMatrix;
    private Matrix startMatrix;

    private CollageStateListener listener;

    public CollageCoverView(Context context) {
        this(context, null);
    }

    public CollageCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        animMatrix = new Matrix();
        startMatrix = new Matrix();
        sizeRect = new RectF();
        transformedRect = new RectF();
        destRect = new RectF();
        baseRect = new RectF();
        finalRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showing && image != null && !image.isRecycled()) {
            // While the animation runs, each frame samples the matrix for the current time;
            // setDrawMatrix invalidates, so onDraw runs again on the next frame.
            if (animation != null && !animation.hasEnded()) {
                long time = AnimationUtils.currentAnimationTimeMillis();
                animation.getTransformation(time, transformation);
                setDrawMatrix(transformation.getMatrix());
            } else
                animating = false;
            canvas.drawBitmap(image, null, destRect, null);
        }
    }

    public void setDrawMatrix(Matrix m) {
        // Maps baseRect through m, then shifts it by the cover size held in sizeRect's right and
        // bottom; mapped (10,10,110,60) with size 20 by 30 gives destRect (30,40,130,90). The
        // start methods zero sizeRect, so the shift is zero until setCoverSize sets it.
        m.mapRect(transformedRect, baseRect);
        RectF temp = new RectF(transformedRect);
        temp.offset(sizeRect.right, sizeRect.bottom);
        destRect.set(temp);
        invalidate();
    }

    public void setCoverSize(float width, float height) {
        // During an animation only the size is stored and the next frame's setDrawMatrix applies
        // it; otherwise the shift is applied at once to the last mapped rectangle.
        if (animation != null && !animation.hasEnded()) {
            sizeRect.set(0, 0, width, height);
        } else {
            sizeRect.set(0, 0, width, height);
            RectF temp = new RectF(transformedRect);
            temp.offset(sizeRect.right, sizeRect.bottom);
            destRect.set(temp);
            invalidate();
        }
    }

    /**
     * Draws the image at baseRect at once, then animates it to targetRect; finalRect is kept as
     * the destination for a later hide. baseRect needs nonzero width and height for the scale
     * factors to be finite.
     */
    public void startShowAnimation(RectF baseRect, RectF targetRect, RectF finalRect) {
        showing = true;
        this.baseRect.set(baseRect);
        transformedRect.set(baseRect);
        destRect.set(baseRect);
        this.finalRect.set(finalRect);
        sizeRect.set(0, 0, 0, 0);
        invalidate();
        post(new Runnable() {
            @Override
            public void run() {
                // Skips the request while a previous animation is still marked as running.
                if (!animating) {
                    entering = true;
                    startMatrix.reset();
                    animMatrix.reset();
                    // Translating the top-left onto targetRect, then scaling about that corner,
                    // lands baseRect on targetRect: base (0,0,100,100) and target (50,20,250,120)
                    // give (50,20,150,120), then a 2 by 1 scale about (50,20).
                    animMatrix.postTranslate(targetRect.left - baseRect.left, targetRect.top - baseRect.top);
                    animMatrix.postScale(targetRect.width() / baseRect.width(), targetRect.height() / baseRect.height(),
                            targetRect.left, targetRect.top);
                    setAnimationImageMatrix(animMatrix);
                    invalidate();
                }
            }
        });
    }

    public void startHideAnimation() {
        // Does nothing unless showing; the hide starts from destRect as last drawn, so a hide
        // during a show continues from the mid-animation position.
        if (showing) {
            final RectF targetRect = new RectF(finalRect);
            final RectF currentRect = new RectF(destRect);
            baseRect.set(currentRect);
            transformedRect.set(currentRect);
            destRect.set(currentRect);
            sizeRect.set(0, 0, 0, 0);
            invalidate();
            post(new Runnable() {
                @Override
                public void run() {
                    if (animation != null && !animation.hasEnded())
                        animation.cancel();
                    exiting = true;
                    startMatrix.reset();
                    animMatrix.reset();
                    animMatrix.postTranslate(targetRect.left - currentRect.left, targetRect.top - currentRect.top);
                    animMatrix.postScale(targetRect.width() / currentRect.width(),
                            targetRect.height() / currentRect.height(), targetRect.left, targetRect.top);
                    setAnimationImageMatrix(animMatrix);
                    invalidate();
                }
            });
        }
    }

    /**
     * Cancels any running animation before changing visibility; postInvalidate lets this be called
     * off the UI thread.
     */
    public void setShow(boolean showing) {
        if (animation != null && !animation.hasEnded()) {
            animation.cancel();
        }
        this.showing = showing;
        postInvalidate();
    }

    public void setListener(CollageStateListener listener) {
        this.listener = listener;
    }

    /**
     * Marks animating and restarts the shared MatrixAnimation with the identity startMatrix and m;
     * the instance, its 250 ms duration, AccelerateInterpolator and end listener are created only
     * on the first call.
     */
    public void setAnimationImageMatrix(Matrix m) {
        animating = true;
        if (transformation == null)
            transformation = new Transformation();
        if (animation == null) {
            animation = new MatrixAnimation(startMatrix, m);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateInterpolator(3));
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // An ended hide reports false to the listener, which must have been set, and
                    // stops drawing; an ended show only clears its flag.
                    if (exiting) {
                        exiting = false;
                        listener.onStateChanged(false);
                        setShow(false);
                    }
                    if (entering) {
                        entering = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        animation.setFromMatrix(startMatrix);
        animation.setToMatrix(m);
        animation.start();
    }

    public void setImageBitmap(Bitmap image) {
        this.image = image;
    }
}
