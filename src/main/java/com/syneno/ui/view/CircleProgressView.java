/*
 * Draws a ring progress indicator: a full track circle in one colour, with an arc in a second
 * colour sweeping clockwise from the top in proportion to progress over maxProgress. The
 * constructor reads the values from attributes or defaults and builds one shared stroked paint
 * with round caps. Each changed layout recomputes square arc bounds inside the padding and
 * requests a redraw, and onDraw paints the track and then the arc into those bounds.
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

/**
 * 圆形进度控件
 */
public class CircleProgressView extends View {
    private static final String TAG = CircleProgressView.class.getSimpleName();
    private int progress;
    private int maxProgress;
    private Paint paint;
    private RectF contentRect;
    private RectF viewRect;
    private RectF arcBounds;
    private int strokeWidth;
    private int trackColor;
    private int progressColor;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        Resources res = getResources();
        if (attrs != null) {
            // Values are read by index 0 to 4 of the styleable array; obtainAttributes resolves
            // against resources only, not the theme.
            TypedArray typedArray = res.obtainAttributes(attrs, R.styleable.CircleProgressView);
            progress = typedArray.getInt(0, 0);
            maxProgress = typedArray.getInt(1, 100);
            // strokeWidth 维度取值
            int widthTempResId = typedArray.getResourceId(2, -1);
            if (widthTempResId != -1) {
                strokeWidth = res.getDimensionPixelSize(widthTempResId);
            } else {
                strokeWidth = typedArray.getDimensionPixelSize(2,
                        DimenUtils.dp(getContext(), 2.0F));
            }
            // trackColor 颜色取值
            int trackColorResId = typedArray.getResourceId(3, -1);
            if (trackColorResId != -1) {
                trackColor = res.getColor(trackColorResId);
            } else {
                trackColor = typedArray.getColor(3, Color.GRAY);
            }
            //  progressColor 颜色取值
            int progressColorResId = typedArray.getResourceId(4, -1);
            if (progressColorResId != -1) {
                progressColor = res.getColor(progressColorResId);
            } else {
                progressColor = typedArray.getColor(4, Color.WHITE);
            }
            // 释放 TypedArray
            typedArray.recycle();
        } else {
            strokeWidth = DimenUtils.dp(getContext(), 2.0F);
            maxProgress = 100;
            progress = 0;
            trackColor = Color.GRAY;
            progressColor = Color.WHITE;
        }
        // These rectangles and the paint are shared by layout and drawing; arcBounds stays empty
        // until the first changed layout.
        viewRect = new RectF();
        contentRect = new RectF();
        arcBounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateArcBounds();
        }
    }

    /**
     * Fits the largest square inside the padded content area, insets it by half the stroke so the
     * ring stays inside, and centres it on the longer axis. Example: content 200x100 with stroke 4
     * gives side 100 and bounds 2..98, shifted by (50, 0) to left 52, right 148. strokeWidth / 2
     * is integer division, so a stroke of 5 insets by 2.
     */
    private void updateArcBounds() {
        RectF originRect = ViewRectUtils.getViewRect(this);
        viewRect.set(originRect);
        contentRect.set(viewRect);
        // contentRect is the view's size moved to the origin, giving local coordinates for the
        // clip in onDraw.
        contentRect.offset(-viewRect.left, -viewRect.top);
        float contentWidth = viewRect.width() - getPaddingLeft() - getPaddingRight();
        float contentHeight = viewRect.height() - getPaddingTop() - getPaddingBottom();
        float viewSize = contentWidth > contentHeight ? contentHeight : contentWidth;
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = viewSize - strokeWidth / 2;
        arcBounds.bottom = viewSize - strokeWidth / 2;
        arcBounds.offset((contentWidth - viewSize) / 2, (contentHeight - viewSize) / 2);
        // Re-applying the current progress requests a redraw with the new bounds.
        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int saveCount = canvas.save();
        // Clipping to the padded area and then translating by the left and top padding maps
        // arcBounds, which is relative to the content area, into view coordinates.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), contentRect.right - getPaddingRight(), contentRect.bottom - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // 绘制进度背景圆环
        paint.setColor(trackColor);
        canvas.drawOval(arcBounds, paint);
        // 绘制进度圆环
        paint.setColor(progressColor);
        // Start angle -90 is twelve o'clock; progress 25 of 100 gives a 90-degree clockwise sweep,
        // drawn over the track because the track is painted first.
        canvas.drawArc(arcBounds, -90f, (float) progress / maxProgress * 360f, false, paint);
        canvas.restoreToCount(saveCount);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
