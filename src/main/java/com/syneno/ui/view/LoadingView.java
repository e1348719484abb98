/*
 * Overlay that plays a Lottie animation while shown and consumes every touch, so views beneath it
 * get no input. The animation child is looked up by id in onFinishInflate, so show and hide need
 * an instance inflated from a layout that contains that child.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.syneno.R;

public class LoadingView extends FrameLayout implements View.OnTouchListener {
  private LottieAnimationView animView;

  public LoadingView(Context context) {
    super(context);
  }

  public LoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    animView = findViewById(R.id.anim_view);
    setOnTouchListener(this);
  }

  public void show() {
    setVisibility(VISIBLE);
    animView.playAnimation();
  }

  public void hide() {
    setVisibility(GONE);
    animView.cancelAnimation();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return true;
  }
}
