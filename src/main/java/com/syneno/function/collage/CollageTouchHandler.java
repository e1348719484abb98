/*
 * Routes raw MotionEvents to four gesture detectors and turns their callbacks into calls on one
 * TouchListener. Each detector has an inner adapter that reads positions, offsets, focus points or
 * scale factors from the detector or event and forwards them; the adapters share only the listener
 * field. dispatchTouch picks detectors by pointer count, while handleTouch always feeds the
 * collage detector and never the pinch detector. Boolean listener results are returned to the
 * detectors as their callback results.
 */
package com.syneno.function.collage;

import android.content.Context;
import android.view.MotionEvent;

import com.multitouch.gesture.detector.PinchDetector;
import com.multitouch.gesture.detector.TwoFingerDetector;
import com.syneno.function.view.TouchGestureDetector;

public class CollageTouchHandler  {
    private static final String TAG = CollageTouchHandler.class.getName();
    private final CollageGestureDetector collageDetector;
    private final TwoFingerDetector twoFingerDetector;
    private final TouchGestureDetector dragDetector;
    private final PinchDetector pinchDetector;
    private final TouchListener listener;

    /**
     * The listener is assigned before the detectors are built, and every adapter is an inner class
     * reaching it through this instance, so all callbacks go to this one listener.
     */
    public CollageTouchHandler(Context context, TouchListener listener) {
        this.listener = listener;
        collageDetector =
                new CollageGestureDetector(context, new GestureListenerAdapter(), null,true);
        twoFingerDetector = new TwoFingerDetector(context, new TwoFingerListenerAdapter());
        dragDetector = new TouchGestureDetector(new DragListenerAdapter());
        pinchDetector = new PinchDetector(context, new PinchListenerAdapter());
    }

    /**
     * One pointer feeds the collage and drag detectors, two pointers feed the two-finger and pinch
     * detectors, and zero or three or more pointers reach none. Any exception from a detector or a
     * listener callback is caught and dropped, so that event is simply lost.
     */
    public void dispatchTouch(MotionEvent event) {
        try {
            int pointerCount = event.getPointerCount();
            if (pointerCount == 1) {
                collageDetector.onTouchEvent(event);
                dragDetector.onTouchEvent(event);
            } else if (pointerCount == 2) {
                twoFingerDetector.onTouchEvent(event);
                pinchDetector.onTouchEvent(event);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike dispatchTouch, the collage detector sees every event whatever the pointer count, the
     * pinch detector is never fed, and exceptions reach the caller.
     */
    public void handleTouch(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        collageDetector.onTouchEvent(event);
        if (pointerCount == 1) {
            dragDetector.onTouchEvent(event);
        } else if (pointerCount == 2) {
            twoFingerDetector.onTouchEvent(event);
        }
    }

    /**
     * Boolean results flow back to the detectors through the adapters below; the void callbacks
     * only mark resets, ends and finger positions.
     */
    public interface TouchListener {
        boolean onBegin();

        boolean onTapAt(float x, float y);

        boolean onDragBy(float distanceX, float distanceY);

        boolean onFlingAt(float velocityX, float velocityY);

        boolean onRotateBy(float rotateDegrees, float focusX, float focusY);

        boolean onScaleBy(float scaleFactor);

        void onReset();

        void onEnd();

        boolean onPanRotate(float focusX, float focusY, float velocityX,
                            float velocityY, float deltaX, float deltaY);

        boolean onFlingPair(MotionEvent e1, MotionEvent e2, float velocityX,
                            float velocityY);

        boolean onLongPressAt(float x, float y);

        void onDragStart(float x, float y);

        void onDragMove(float x, float y);

        void onMoveEnd(float x, float y);
    }

    private class GestureListenerAdapter extends CollageGestureDetector.GestureAdapter {
        @Override
        public boolean onDown(MotionEvent e) {
            // Forwards the touch-down position as the two arguments.
            return listener.onDragBy(e.getX(), e.getY());
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return listener.onTapAt(e.getX(), e.getY());
        }

        @Override
        public boolean onScroll(MotionEvent firstDown, MotionEvent currentMove,
                                   float velocityX, float velocityY) {
            // The last two arguments are the total offset from the first down, e.g. down at
            // (10,20) and move at (40,25) give (30,5); the two velocity arguments pass through
            // unchanged.
            return listener.onPanRotate(currentMove.getX(), currentMove.getY(),
                    velocityX, velocityY, currentMove.getX() - firstDown.getX(),
                    currentMove.getY() - firstDown.getY());
        }

        @Override
        public boolean onFling(MotionEvent firstDown, MotionEvent currentMove,
                                      float velocityX, float velocityY) {
            // Both raw events are handed over so the listener can read start and end positions
            // itself.
            return listener.onFlingPair(firstDown, currentMove, velocityX, velocityY);
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            return listener.onLongPressAt(e.getX(), e.getY());
        }
        @Override
        public void onUp(MotionEvent e) {
            // Reports where the finger lifted.
            listener.onMoveEnd(e.getX(), e.getY());
        }
    }

    private class TwoFingerListenerAdapter extends TwoFingerDetector.TwoFingerListener {
        @Override
        public boolean onBegin(TwoFingerDetector d) {
            // The start of a two-finger gesture reports the detector's current focus point.
            return listener.onFlingAt(d.getFocusX(), d.getFocusY());
        }

        @Override
        public boolean onRotate(TwoFingerDetector d) {
            return listener.onRotateBy(d.getFocusX(), d.getFocusY(), d.getRotationDegrees());
        }

        @Override
        public void onEnd(TwoFingerDetector twoFingerDetector) {
            // The end of a two-finger gesture maps to onReset, while the end of a pinch maps to
            // onEnd.
            listener.onReset();
        }
    }

    private class PinchListenerAdapter implements PinchDetector.PinchListener {
        @Override
        public boolean onScale(PinchDetector detector) {
            // Forwards the detector's scale factor as reported, without accumulating it here.
            return listener.onScaleBy(detector.getScaleFactor());
        }

        @Override
        public boolean onScaleBegin(PinchDetector detector) {
            return listener.onBegin();
        }

        @Override
        public void onScaleEnd(PinchDetector detector) {
            listener.onEnd();
        }
    }

    private class DragListenerAdapter implements TouchGestureDetector.Listener {
        @Override
        public void onTouchDown(MotionEvent ev) {
            listener.onDragMove(ev.getX(), ev.getY());
        }

        @Override
        public void onTouchUp(MotionEvent ev) {
            listener.onDragStart(ev.getX(), ev.getY());
        }
    }
}
