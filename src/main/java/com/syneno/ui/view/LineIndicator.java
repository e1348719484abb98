/*
 * Draws a horizontal line with a round cursor that snaps to one of pageCount evenly spaced stops
 * and reports the chosen stop to an OnPageChangeListener. Touches go through a GestureDetector:
 * scrolling moves the cursor live, and lifting the finger snaps it and notifies again. selectPage
 * moves the cursor from code without notifying. Step sizes are computed in onSizeChanged from the
 * current pageCount, so setPageCount has to run before the view is sized.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.absbase.AppContext;
import com.android.absbase.utils.DimenUtils;
import com.syneno.R;

/**
 * 标线。
 */
public class LineIndicator extends View {


  private Paint paint;
  private float viewWidth, viewHeight;
  private float trackWidth;
  private float cursorRadius; // 半径
  private float cursorX;
  private int pageCount;
  private float pageStep;
  private int currentPage;
  private OnPageChangeListener pageChangeListener;
  private boolean scrolling;
  private ScrollGestureListener gestureListener;
  private GestureDetector gestureDetector;
  private String pkgName;
  private int cursorColor = AppContext.get().getResources().getColor(R.color.indicator_cursor_color);
  private int lineColor = AppContext.get().getResources().getColor(R.color.indicator_line_color);

  public LineIndicator(Context context) {
    this(context, null);
  }

  public LineIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LineIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    cursorRadius = DimenUtils.dp(AppContext.get(), 3.0F);
    scrolling = false;
    init(context);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
    // The track is one diameter shorter than the view because cursorX is the circle's left edge,
    // and a cursor at trackWidth must still fit. For example, width 206 px, radius 3 px and 5
    // pages give a track of 200 and a step of 50.
    trackWidth = viewWidth - cursorRadius * 2;
    pageStep = trackWidth / (pageCount - 1);
    cursorX = currentPage * pageStep;
  }

  /**
   * onDown returns true so the detector reports the touch as handled and the view keeps receiving
   * the move events that drive onScroll.
   */
  private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      snapToX(e2.getX());
      return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
      scrolling = true;
      return true;
    }
  }

  private void init(Context context) {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL);
    gestureListener = new ScrollGestureListener();
    gestureDetector = new GestureDetector(context, gestureListener);
    currentPage = 0;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // draw line
    paint.setColor(lineColor);
    canvas.drawLine(0, viewHeight / 2, viewWidth, viewHeight / 2, paint);
    // draw cursor
    paint.setColor(cursorColor);
    canvas.drawCircle(cursorX + cursorRadius, viewHeight / 2, cursorRadius, paint);
  }

  /**
   * Rounds x down to a multiple of pageStep, then clamps it to the track. With a step of 50, x =
   * 137 gives 100, which is page 2. Any x past the track end gives page pageCount - 1, and
   * negative x gives page 0.
   */
  private void snapToX(float x) {
    // get valid x
    cursorX = x - x % pageStep;
    if (cursorX < 0)
      cursorX = 0;
    if (cursorX > trackWidth) {
      cursorX = trackWidth;
    }
    currentPage = (int) (cursorX / pageStep);
    invalidate();
    if (pageChangeListener != null) {
      pageChangeListener.onPageChanged(currentPage);
    }
  }

  /**
   * Repositions the cursor without calling the listener, unlike a touch.
   */
  public void selectPage(int page) {
    currentPage = page;
    cursorX = currentPage * pageStep;
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // ACTION_UP is handled here rather than by the detector, so every release snaps and notifies
    // the listener, including a plain tap with no scroll.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      snapToX(event.getX());
      scrolling = false;
      return true;
    }
    return gestureDetector.onTouchEvent(event);
  }

  public interface OnPageChangeListener {
    void onPageChanged(int page);
  }

  public void setOnPageChangeListener(OnPageChangeListener listener) {
    this.pageChangeListener = listener;
  }

  public void setPageCount(int pageCount) {
    this.pageCount = pageCount;
  }

  public String getPkgName() {
    return pkgName;
  }

  public void setPkgName(String pkgName) {
    this.pkgName = pkgName;
  }

  /**
   * Only stores the page; cursorX is recomputed from it at the next onSizeChanged or selectPage.
   */
  public void setCurrentPage(int page) {
    this.currentPage = page;
  }
}
