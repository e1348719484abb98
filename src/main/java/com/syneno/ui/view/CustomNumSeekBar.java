/*
 * Draws a round-capped track, inset from the padding by the thumb radius, with the progress line,
 * thumb and label at 70% of the inner height. Touches map x linearly onto 0..MAX through trackTo
 * and setProgress. setProgress clamps the value, skips repeats and tells the listener, with
 * fromUser true only for touches. The gradient shader is built lazily in onDraw and dropped
 * whenever the colours or the size change, so it always spans the current track.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syneno.R;

/**
 * A horizontal seek bar from 0 to 100 that shows its value, or the text set for it, above the
 * thumb. The track is drawn in one colour or in the gradient set for it.
 */
public class CustomNumSeekBar extends View {
    public static final int MAX = 100;

    private int progress;
    private String text;
    /**
     * Null means a solid track with an accent progress line; otherwise the whole track is the
     * gradient.
     */
    private int[] gradientColors;
    private SeekBarChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public CustomNumSeekBar(Context context) {
        this(context, null);
    }

    public CustomNumSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNumSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(getResources().getColor(R.color.num_seekbar_track_color));
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.accent_color));
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(getResources().getColor(R.color.num_seekbar_text_color));
        // scaledDensity follows the user's font size setting, unlike the dp sizes elsewhere.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    /** Shown above the thumb instead of the value; null shows the value again. */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setBackgroundGradientColor(int[] colors) {
        gradientColors = colors;
        // The old shader is dropped so onDraw builds one from the new colours.
        trackPaint.setShader(null);
        invalidate();
    }

    private void setProgress(int value, boolean fromUser) {
        // Out-of-range values are clamped, so 130 becomes 100. A value equal to the current one
        // causes no redraw and no callback.
        value = Math.max(0, Math.min(MAX, value));
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float trackLeft() {
        // Insetting both ends by the thumb radius keeps the whole thumb inside the padding at 0
        // and at MAX.
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is 44 dp plus the padding, for example 88 px plus padding at density
        // 2; resolveSize lets the parent's limit win.
        int height = (int) (44 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = trackLeft(), right = trackRight();
        // With 88 px of inner height, the track's centre line sits 61.6 px below the top padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * 0.7f;
        if (gradientColors != null && trackPaint.getShader() == null) {
            // The gradient runs horizontally from the track's left end to its right end; CLAMP
            // repeats the end colours beyond them.
            trackPaint.setShader(new LinearGradient(left, 0, right, 0, gradientColors, null, Shader.TileMode.CLAMP));
        }
        canvas.drawLine(left, y, right, y, trackPaint);
        // For example, left 24, right 324 and progress 40 put the thumb at 24 + 300 * 40 / 100 =
        // 144.
        float x = left + (right - left) * progress / MAX;
        if (gradientColors == null) {
            canvas.drawLine(left, y, x, y, progressPaint);
        }
        // The thumb uses progressPaint, so it stays in the accent colour even over a gradient
        // track.
        canvas.drawCircle(x, y, thumbRadius(), progressPaint);
        // The label's baseline is 1.8 thumb radii above the track, centred on the thumb by the
        // CENTER alignment.
        canvas.drawText(text != null ? text : String.valueOf(progress), x, y - thumbRadius() * 1.8f, textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the gradient spans the track, so it follows the width
        trackPaint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag once it has started here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTo(event.getX());
                // Returning true on down is what makes the view receive the move and up events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                // The up position is applied first, then control falls through so up and cancel
                // both end tracking.
                trackTo(event.getX());
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return true;
        }
    }

    private void trackTo(float x) {
        float width = trackRight() - trackLeft();
        // Before layout the track has no width, so nothing is computed and no division by zero
        // happens.
        if (width > 0) {
            // The inverse of the drawing formula: x 144 on a track from 24 to 324 gives (144 - 24)
            // / 300 * 100 = 40.
            setProgress(Math.round((x - trackLeft()) / width * MAX), true);
        }
    }
}
