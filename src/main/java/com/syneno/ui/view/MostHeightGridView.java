/*
 * GridView that, when its layout height is wrap_content, measures against a very large AT_MOST
 * height instead of the parent's height spec, so it grows to fit all its rows.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class MostHeightGridView extends GridView {

  public MostHeightGridView(Context context) {
    super(context);
  }

  public MostHeightGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MostHeightGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
      int measureSpec = MeasureSpec.makeMeasureSpec
          (536870911, MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, measureSpec);
    } else {
      // Any fixed or match_parent height keeps the parent's spec unchanged.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
