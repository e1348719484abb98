/*
 * ValueAnimator that runs through the given scale values over 500 ms and applies each value to
 * both scaleX and scaleY of the attached view. start does nothing until attachView has supplied a
 * target.
 */
package com.syneno.ui.view;

import android.animation.ValueAnimator;
import android.view.View;

public class ScaleAnimator extends ValueAnimator {
    private View target;

    public ScaleAnimator(float... scaleRange) {
      setFloatValues(scaleRange);
      setDuration(500);
      addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
              if (target != null) {
                  float scale = (Float) animation.getAnimatedValue();
                  target.setScaleX(scale);
                  target.setScaleY(scale);
              }
          }
      });
    }

    public ScaleAnimator attachView(View view) {
      target = view;
      return this;
    }

    @Override
    public void start() {
        if (target != null)
            super.start();
    }
}
