/*
 * Drives an animated change of the container's current item: each animation step hands the
 * animated fraction and the target rect to transformRect and then asks the container to redraw.
 */
package com.syneno.function.edit.ui;

import android.animation.ValueAnimator;
import android.graphics.RectF;

/**
 * Applies transformRect to the container's current item at each animation step, then schedules a
 * redraw.
 */
class RectTransformListener implements ValueAnimator.AnimatorUpdateListener {
    MediaContainerView container;
    RectF rect;

    RectTransformListener(MediaContainerView mediaContainerView, RectF rect) {
        this.container = mediaContainerView;
        this.rect = rect;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, as ValueAnimator.ofFloat does; any other value
        // type fails this cast.
        float fraction = ((Float) animation.getAnimatedValue()).floatValue();
        // Reads currentBean at every update, so it follows whichever item is current at that
        // moment.
        this.container.currentBean.transformRect(this.rect, fraction);
        this.container.requestRedraw();
    }
}
