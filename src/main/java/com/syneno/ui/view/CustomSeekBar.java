/*
 * Draws a slider from bitmaps and turns a touch coordinate into a thumb offset in pixels.
 * Orientation 0 splits a horizontal track into left and right bitmaps at the thumb, while
 * orientation 1 draws a vertical track drawable with the thumb moving along y. Touches go through
 * onTouchEvent to the GestureDetector, and both its scroll callback and the release event call
 * updatePosition. That method clamps the offset, redraws and reports a 0..1 value to the listener.
 * Clamping uses viewWidth and viewHeight, which onDraw records, so it reflects the size seen at
 * the last draw.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.syneno.R;

public class CustomSeekBar
        extends View {

    private int orientation;

    private Drawable trackDrawable;
    private Bitmap thumbBitmap = null;
    private Bitmap leftBitmap = null;
    private Bitmap rightBitmap = null;
    private Rect leftSrcRect = null;
    private Rect rightSrcRect = null;
    private GestureDetector gestureDetector;
    private SeekGestureListener gestureListener;
    private Paint paint = null;
    private int viewHeight;
    private int viewWidth;
    private boolean dragging = false;
    /**
     * Thumb offset in pixels from the track's start; 0 is the left end of a horizontal bar.
     */
    private int position = 0;
    private OnProgressChangedListener changeListener = null;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Styleable indices: 0 is the left track (used both as drawable and bitmap), 1 the right
        // track, 2 the thumb, 3 the orientation.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);

        orientation = attributes.getInt(3, 0);

        int thumb = attributes.getResourceId(2, 0);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), thumb);

        int leftId = attributes.getResourceId(0, 0);
        trackDrawable = getResources().getDrawable(leftId);
        leftBitmap = BitmapFactory.decodeResource(getResources(), leftId);
        leftSrcRect = new Rect(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight());

        int rightId = attributes.getResourceId(1, 0);
        rightBitmap = BitmapFactory.decodeResource(getResources(), rightId);
        rightSrcRect = new Rect(0, 0, rightBitmap.getWidth(), rightBitmap.getHeight());
        attributes.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (orientation == 1) {
            // In the vertical form the track drawable is centered horizontally at the left
            // bitmap's width and spans the full height, and the thumb starts at the bottom.
            trackDrawable.setBounds(w / 2 - leftBitmap.getWidth() / 2, 0, w / 2 + leftBitmap.getWidth() / 2, h);
            position = h - thumbBitmap.getHeight();
        }
    }

    private void init(Context context, AttributeSet attrs) {
        loadAttributes(context, attrs);
        paint = new Paint();
        gestureListener = new SeekGestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;

        // The release skips the detector and goes straight to updatePosition, so a tap without any
        // scroll still moves the thumb to where the finger lifted.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (orientation == 0) updatePosition(event.getX());
            else updatePosition(event.getY());
            dragging = false;
        } else {
            handled = gestureDetector.onTouchEvent(event);
        }

        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        Rect b = canvas.getClipBounds();
        viewHeight = b.height();
        viewWidth = b.width();
        int bitmapWidth = thumbBitmap.getWidth();
        int bitmapHeight = thumbBitmap.getHeight();
        if (orientation == 0) {
            int trackHeight = leftBitmap.getHeight();
            // The left bitmap stretches from the start to the thumb's left edge and the right one
            // from the thumb's right edge to the end, both centered vertically; height 60 with a
            // 10 px track gives y 25 to 35.
            Rect leftDestRect = new Rect(b.left + 0, viewHeight / 2 - trackHeight / 2 + b.top, b.left + position, viewHeight / 2 + trackHeight / 2 + b.top);
            Rect rightDestRect = new Rect(b.left + position + bitmapWidth, viewHeight / 2 - trackHeight / 2 + b.top, b.left + viewWidth, viewHeight / 2 + trackHeight / 2 + b.top);
            canvas.drawBitmap(leftBitmap, leftSrcRect, leftDestRect, paint);
            canvas.drawBitmap(rightBitmap, rightSrcRect, rightDestRect, paint);
            canvas.drawBitmap(thumbBitmap, b.left + position, b.top + viewHeight / 2 - bitmapHeight / 2, paint);
        } else if (orientation == 1) {
            trackDrawable.draw(canvas);
            canvas.drawBitmap(thumbBitmap, b.left + viewWidth / 2 - bitmapWidth / 2, b.top + position, paint);
        }
        canvas.restore();
    }

    public void setOnSeekBarChangeListener(OnProgressChangedListener l) {
        changeListener = l;
    }

    private void updatePosition(float pos) {
        // Truncates to int and clamps to 0..max, where max keeps the whole thumb inside the view;
        // a width of 300 with a 40 px thumb gives max 260.
        position = (int) pos;

        if (position < 0)
            position = 0;

        int max = 0;
        if (orientation == 0) {
            max = viewWidth - thumbBitmap.getWidth();
        } else if (orientation == 1) {
            max = viewHeight - thumbBitmap.getHeight();
        }

        if (position > max)
            position = max;

        invalidate();
        if (changeListener != null) {
            // The reported value is inverted: offset 0 gives 1.0 and max gives 0.0, so an offset
            // of 130 with max 260 reports 0.5.
            changeListener.onProgressChanged(1.0f - (float) position / (float) max);
        }
    }

    private class SeekGestureListener
            extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // This true result is returned from onTouchEvent for ACTION_DOWN, which makes the view
            // receive the rest of the gesture.
            dragging = true;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1,
                MotionEvent e2,
                float distanceX,
                float distanceY) {
            // Uses the current event's absolute coordinate, not the scroll distance, so the thumb
            // jumps to the finger.
            if (orientation == 0) updatePosition(e2.getX());
            else if (orientation == 1) updatePosition(e2.getY());
            return true;
        }
    }

    public interface OnProgressChangedListener {
        /**
         * Receives the inverted fraction from updatePosition, 1.0 at the start of the track and
         * 0.0 at the end.
         */
        public void onProgressChanged(float value);
    }
}
