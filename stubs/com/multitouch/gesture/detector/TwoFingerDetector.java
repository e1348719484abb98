// Stand-in for the multi-touch gesture library's TwoFingerDetector (not served): follows the first
// two pointers and reports their midpoint and how far the line between them has turned.
package com.multitouch.gesture.detector;

import android.content.Context;
import android.view.MotionEvent;

public class TwoFingerDetector {

    public abstract static class TwoFingerListener {
        public abstract boolean onBegin(TwoFingerDetector detector);

        public abstract boolean onRotate(TwoFingerDetector detector);

        public abstract void onEnd(TwoFingerDetector detector);
    }

    private final TwoFingerListener listener;
    private boolean active;
    private float focusX, focusY;
    /** Angle of the line from pointer 0 to pointer 1 at the last rotation the listener took. */
    private float prevAngle;
    private float rotation;

    public TwoFingerDetector(Context context, TwoFingerListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!active && event.getPointerCount() == 2) {
                    track(event);
                    prevAngle = angle(event);
                    rotation = 0;
                    active = listener.onBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    track(event);
                    float angle = angle(event);
                    // The previous angle minus the current one, folded into -180..180: turning the
                    // fingers clockwise on the screen gives a negative value.
                    rotation = (prevAngle - angle + 540) % 360 - 180;
                    // A rotation the listener does not take adds up with the next move.
                    if (listener.onRotate(this)) {
                        prevAngle = angle;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (active) {
                    active = false;
                    listener.onEnd(this);
                }
                break;
            default:
                break;
        }
        return active;
    }

    private void track(MotionEvent event) {
        focusX = (event.getX(0) + event.getX(1)) / 2;
        focusY = (event.getY(0) + event.getY(1)) / 2;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /** Degrees turned since the last rotation the listener took. */
    public float getRotationDegrees() {
        return rotation;
    }
}
