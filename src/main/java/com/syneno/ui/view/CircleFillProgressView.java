/*
 * Draws a pie-style progress disc: a full oval in the progress color, then a wedge in the
 * background color whose angle follows progress out of maxProgress. Attributes or defaults set the
 * values at construction, layoutArc recomputes a centered square oval whenever layout changes, and
 * onDraw paints inside the padding. direction 0 covers the finished share clockwise from twelve
 * o'clock, direction 1 covers the remaining share, and other values draw only the oval.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.absbase.utils.DimenUtils;
import com.syneno.R;
import com.syneno.utils.ViewRectUtils;

public class CircleFillProgressView extends View {

    private static final String TAG = CircleFillProgressView.class.getSimpleName();
    // 画圆弧进度条的画笔
    private Paint paint;

    // 进度 默认为0
    private int progress;
    // 进度的最大值 默认为100
    private int maxProgress;
    // 圆弧区域向内收缩的宽度
    private int strokeWidth;
    // 进度颜色 默认是白色
    private int progressColor;
    // 背景颜色 默认是灰色
    private int backgroundColor;
    // 圆弧显示的区域
    private RectF arcRect;
    //view 的最大矩形区域
    private RectF boundsRect;
    // view 的最大显示区域
    private RectF clipRect;
    // 进度加载方向
    private int direction = 0;

    public CircleFillProgressView(Context context) {
        this(context, null);
    }

    public CircleFillProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    // 载入各项设置
    private void loadAttributes(AttributeSet attrs) {
        final Resources resources = getResources();

        if (attrs != null) {
            TypedArray a = resources.obtainAttributes(attrs, R.styleable.CircleProgressView);
            // Indices follow the reads below: 0 progress, 1 maximum, 2 stroke width, 3 progress
            // color, 4 background color, 5 direction.
            progress = a.getInt(0, 0);
            maxProgress = a.getInt(1, 100);
            // The stroke width may be a dimension resource or a literal dimension, defaulting to 0
            // px either way.
            int width = a.getResourceId(2, -1);
            if(width != -1){
                strokeWidth = resources.getDimensionPixelSize(width);
            } else {
                strokeWidth = a.getDimensionPixelSize(2, DimenUtils.dp2px(getContext(), 0.0f));
            }
            final int progressColorResId = a.getResourceId(3, -1);
            if (progressColorResId != -1) {
                progressColor = resources.getColor(progressColorResId);
            } else {
                progressColor = a.getColor(3, Color.WHITE);
            }

            final int backgroundColorResId = a.getResourceId(4, -1);
            if (backgroundColorResId != -1) {
                backgroundColor = resources.getColor(backgroundColorResId);
            } else {
                backgroundColor = a.getColor(4, Color.GRAY);
            }

            direction = a.getInt(5,0);

            a.recycle();
        } else {
            strokeWidth = DimenUtils.dp2px(getContext(), 0.0f);
            maxProgress = 100;
            progress = 0;
            progressColor = Color.WHITE;
            backgroundColor = Color.GRAY;
        }

        boundsRect = new RectF();
        clipRect = new RectF();
        arcRect = new RectF();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            layoutArc();
        }
    }

    private void layoutArc() {

        // Only the size of this rect matters here, since clipRect is shifted back to the origin
        // and so covers the view in its own coordinates.
        final RectF bounds = ViewRectUtils.getViewRect(this);

        boundsRect.set(bounds);

        clipRect.set(boundsRect);
        clipRect.offset(-boundsRect.left, -boundsRect.top);

        float boundsWidth = boundsRect.width();
        float boundsHeight = boundsRect.height();

        float width = boundsWidth - getPaddingLeft() - getPaddingRight();
        float height = boundsHeight - getPaddingTop() - getPaddingBottom();

        // The oval is a square whose side is the smaller padded dimension, centered along the
        // other axis and inset by half the stroke: a 100 by 60 padded area with stroke 0 gives
        // side 60 and x offset 20, so arcRect is (20, 0, 80, 60). strokeWidth / 2 is integer
        // division, so a stroke of 5 insets by 2.
        float xOff, yOff;
        if (width > height) {
            xOff = height;
            yOff = height;
        } else {
            xOff = width;
            yOff = width;
        }

        arcRect.left = strokeWidth / 2;
        arcRect.top = strokeWidth / 2;
        arcRect.right = xOff - strokeWidth / 2;
        arcRect.bottom = yOff - strokeWidth / 2;
        arcRect.offset((width - xOff) / 2, (height - yOff) / 2);

        // Applying the same progress again just invalidates, so the new oval gets drawn.
        setProgress(progress);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int saveCount = canvas.save();
        // Drawing is clipped to the padded area and shifted by the padding, matching arcRect,
        // whose coordinates exclude padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(),
                clipRect.right - getPaddingRight(), clipRect.bottom - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());

        paint.setColor(progressColor);
        canvas.drawOval(arcRect, paint);

        paint.setColor(backgroundColor);
        if(direction == 0) {
            // With progress 25 of 100 the wedge sweeps 90 degrees, from twelve to three o'clock.
            canvas.drawArc(arcRect, -90, (float) progress / maxProgress * 360, true, paint);
        } else if(direction == 1) {
            // For the same values this wedge starts at three o'clock and sweeps the remaining 270
            // degrees back to twelve.
            canvas.drawArc(arcRect, -90 + ((float) progress / maxProgress * 360), (float) (maxProgress - progress) / maxProgress * 360, true, paint);
        }
        canvas.restoreToCount(saveCount);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // Stores the value without invalidating, so it shows from the next draw.
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        // The value is used as given in the angle math, with no clamping to the range 0 to
        // maxProgress.
        this.progress = progress;
        invalidate();
    }
}
