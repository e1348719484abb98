/*
 * Draws a screen-wide strip that marks one slot in a row of slots, either as an accent-coloured
 * rectangle or as a supplied bitmap. The indicator's left edge, offsetX, moves by whole slots
 * through moveTo or by raw pixels through shiftBy, and leftRect and rightRect are kept in step to
 * cover the areas on either side of it. After setBg, the flipped background is drawn first, the
 * indicator goes over it, and both side rectangles are painted in the mask colour. Without a
 * background, only the indicator is drawn.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.absbase.AppContext;
import com.android.absbase.utils.DimenUtils;
import com.syneno.R;
import com.syneno.function.view.MediaQueries;

public class IndicatorView extends View {
  public static final float EMOJI_BAR_HEIGHT = AppContext.get().getResources()
      .getDimension(R.dimen.image_eidt_emoji_bar_height);
  private int width;
  private int height;
  private final float margin;
  private Bitmap bgBitmap;
  private Rect bgSrcRect;
  private Rect bgDstRect;
  private Bitmap indicatorBitmap;
  private boolean useBitmap = false;
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  private float offsetX;
  private int color;
  private int position;
  private RectF leftRect;
  private RectF rightRect;
  private PorterDuffXfermode xfermode;

  public IndicatorView(Context context) {
    this(context, null);
  }

  public IndicatorView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(getResources().getColor(R.color.white_top_mask_color));
    color = getResources().getColor(R.color.accent_color);

    // At construction the default 20 x 3 dp rectangle size applies; setIndicatorBitmap later
    // replaces width and height with the bitmap's size.
    if (useBitmap) {
      xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    } else {
      height = DimenUtils.dp(3.0F);
      width = DimenUtils.dp(20.0F);
    }

    margin = getResources().getDimension(R.dimen.default_margin);
    bgDstRect = new Rect(0, 0, MediaQueries.screenWidth, height);
    position = 0;
    // Centres the indicator under the first slot. Half a slot (EMOJI_BAR_HEIGHT / 2) minus half
    // the indicator width, plus the margin, puts the indicator's centre at margin +
    // EMOJI_BAR_HEIGHT / 2. width / 2 is integer division.
    offsetX = EMOJI_BAR_HEIGHT / 2f - width / 2 + margin;
    leftRect = new RectF(0f, 0f, offsetX, height);
    rightRect = new RectF(offsetX + width, 0f, MediaQueries.screenWidth, height);

    // 关闭硬件加速
    setLayerType(LAYER_TYPE_SOFTWARE, null);

  }

  /**
   * The new height feeds onMeasure, and the side rectangles take the new size at the next moveTo
   * or shiftBy.
   */
  public void setIndicatorBitmap(Bitmap bitmap) {
    useBitmap = true;
    this.indicatorBitmap = bitmap;
    this.height = indicatorBitmap.getHeight();
    this.width = indicatorBitmap.getWidth();
    xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(MediaQueries.screenWidth, height);
  }

  public void moveTo(int newPos) {
    if (newPos == position) {
      return;
    }

    // Moves one slot pitch (EMOJI_BAR_HEIGHT + margin) per step of position. For example, going
    // from 1 to 3 adds two pitches, and a negative difference moves left.
    offsetX += (EMOJI_BAR_HEIGHT + margin) * (newPos - position);
    leftRect.set(0f, 0f, offsetX, height);
    rightRect.set(offsetX + width, 0f, MediaQueries.screenWidth, height);
    position = newPos;
    invalidate();
  }

  /**
   * Leaves position unchanged, so a later moveTo still counts slots from the last position that
   * moveTo set.
   */
  public void shiftBy(float dx) {
    this.offsetX += dx;
    leftRect.set(0f, 0f, offsetX, height);
    rightRect.set(offsetX + width, 0f, MediaQueries.screenWidth, height);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (bgBitmap != null) {
      canvas.drawBitmap(bgBitmap, bgSrcRect, bgDstRect, paint);
      if (useBitmap && indicatorBitmap != null) {
        paint.setXfermode(xfermode);
        canvas.drawBitmap(indicatorBitmap, offsetX, 0f, paint);
        paint.setXfermode(null);
      } else {
        int color = paint.getColor();
        paint.setColor(this.color);
        canvas.drawRect(offsetX, 0, offsetX + width, height, paint);
        paint.setColor(color);
      }
      canvas.drawRect(leftRect, paint);
      canvas.drawRect(rightRect, paint);
    } else {
      // This alpha affects the bitmap draw; the rectangle branch calls setColor, which replaces
      // the alpha with the accent colour's own.
      paint.setAlpha(204);
      if (useBitmap && indicatorBitmap != null) {
        canvas.drawBitmap(indicatorBitmap, offsetX, 0f, paint);
      } else {
        int color = paint.getColor();
        paint.setColor(this.color);
        canvas.drawRect(offsetX, 0, offsetX + width, height, paint);
        paint.setColor(color);
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The copy is recycled here, so setBg must be called again to show a background after
    // reattaching.
    if (bgBitmap != null && !bgBitmap.isRecycled()) {
      bgBitmap.recycle();
    }
    bgBitmap = null;
  }

  public void setBg(Bitmap bitmap) {
    if (bitmap == null || bitmap.isRecycled()) return;
    Matrix matrix = new Matrix();
    // Scaling by (1, -1) flips the copy vertically, so the top band that bgSrcRect cuts out comes
    // from the source bitmap's bottom rows.
    matrix.setScale(1, -1);
    this.bgBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
        false);
    // Built only once, from the first background's width and the current indicator height, then
    // reused for every later background.
    if (bgSrcRect == null) {
      bgSrcRect = new Rect(0, 0, bgBitmap.getWidth(), height);
    }
    invalidate();
  }
}
