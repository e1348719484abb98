/*
 * Turns a stream of MotionEvents into tap, long-press, scroll and fling callbacks on a
 * GestureAdapter. ACTION_DOWN resets state, keeps a copy of the event, starts a VelocityTracker
 * and posts the long-press runnable on the handler; other events are refused until a down has
 * come. Moves beyond the touch slop cancel the pending long press and report scrolls, and
 * ACTION_UP chooses between tap and fling. end releases the copy and the tracker and removes the
 * runnable; up, cancel, a new down and an ignored second finger all go through it.
 */
package com.syneno.function.collage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * A GestureDetector for the collage cells. A press released in place before the long-press
 * timeout is a tap: onDown with the down event, then onSingleTapUp. A press held past it goes to
 * onLongPress; when the listener takes it, onUp tells that the pressed item is picked up, and the
 * drag that follows still arrives as scrolls. A release after a scroll may fling.
 */
public class CollageGestureDetector {

    /**
     * Each callback returns true to mark the event handled, and onTouchEvent passes that on,
     * except for a down, which always returns true.
     */
    public static class GestureAdapter {
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public boolean onScroll(MotionEvent firstDown, MotionEvent current, float distanceX, float distanceY) {
            return false;
        }

        public boolean onFling(MotionEvent firstDown, MotionEvent current, float velocityX, float velocityY) {
            return false;
        }

        public boolean onLongPress(MotionEvent e) {
            return false;
        }

        public void onUp(MotionEvent e) {
        }
    }

    private final GestureAdapter listener;
    private final Handler handler;
    private final boolean ignoreMultitouch;
    private final int touchSlopSquare;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    /** A copy of the down event of the gesture in progress; null between gestures. */
    private MotionEvent downEvent;
    /**
     * Point of the last reported scroll, so each onScroll gets the distance since the previous
     * report rather than since the down.
     */
    private float lastX, lastY;
    /**
     * True until the finger first moves beyond the slop from the down point; while it is true a
     * move reports nothing.
     */
    private boolean inTapRegion;
    private boolean longPressed;
    private VelocityTracker velocityTracker;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            // Nothing to report when no gesture is in progress.
            if (downEvent == null) {
                return;
            }
            // Set even when the listener declines. An unmoved press released after it is then
            // reported neither as a tap nor as a fling.
            longPressed = true;
            if (listener.onLongPress(downEvent)) {
                listener.onUp(downEvent);
            }
        }
    };

    /**
     * With ignoreMultitouch a second finger ends the gesture; nothing more is reported until the
     * next first finger comes down.
     */
    public CollageGestureDetector(Context context, GestureAdapter listener, Handler handler, boolean ignoreMultitouch) {
        this.listener = listener;
        // Without a handler the long press runs on the main thread, so onLongPress and the onUp it
        // triggers arrive there.
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.ignoreMultitouch = ignoreMultitouch;
        ViewConfiguration config = ViewConfiguration.get(context);
        int touchSlop = config.getScaledTouchSlop();
        // Squared once, so the move test compares squared distances without a square root.
        // Example: a slop of 8 px gives 64, and a move of 6 px across and 6 down (72) leaves the
        // tap region.
        touchSlopSquare = touchSlop * touchSlop;
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new down closes any gesture left open, for instance when no UP or CANCEL came, so
            // its event copy and tracker are released before new ones are taken.
            end();
            // A copy, because the system reuses the event passed in; end recycles it.
            downEvent = MotionEvent.obtain(ev);
            lastX = ev.getX();
            lastY = ev.getY();
            inTapRegion = true;
            longPressed = false;
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(ev);
            handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
            // Claiming the down keeps the view sending the rest of the gesture here.
            return true;
        }
        // No gesture in progress: after an up, a cancel or an ignored second finger, events are
        // refused until the next down.
        if (downEvent == null) {
            return false;
        }
        velocityTracker.addMovement(ev);
        boolean handled = false;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ignoreMultitouch) {
                    end();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX(), y = ev.getY();
                if (inTapRegion) {
                    float dx = x - downEvent.getX(), dy = y - downEvent.getY();
                    // Still inside the slop, so the move is neither a scroll nor an end to the
                    // long-press wait.
                    if (dx * dx + dy * dy <= touchSlopSquare) {
                        break;
                    }
                    inTapRegion = false;
                    // Once the press moves, a pending long press is dropped; one that has already
                    // fired stays fired.
                    handler.removeCallbacks(longPress);
                }
                // Previous point minus new point, the same sign as the platform GestureDetector: a
                // finger moving right by 5 px gives a distanceX of -5.
                float distanceX = lastX - x, distanceY = lastY - y;
                // Moves under 1 px on both axes are not reported and leave lastX and lastY in
                // place, so they add up until a whole pixel is reached.
                if (Math.abs(distanceX) >= 1 || Math.abs(distanceY) >= 1) {
                    handled = listener.onScroll(downEvent, ev, distanceX, distanceY);
                    lastX = x;
                    lastY = y;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (inTapRegion && !longPressed) {
                    handled = listener.onDown(downEvent);
                    // |= still calls onSingleTapUp when onDown returned true, and handled is true
                    // if either callback took the event.
                    handled |= listener.onSingleTapUp(ev);
                } else if (!inTapRegion) {
                    // Velocity in pixels per second, clamped to the platform maximum; a fling
                    // needs either axis faster than the minimum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float vx = velocityTracker.getXVelocity(), vy = velocityTracker.getYVelocity();
                    if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
                        handled = listener.onFling(downEvent, ev, vx, vy);
                    }
                }
                end();
                break;
            case MotionEvent.ACTION_CANCEL:
                end();
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Safe to repeat: each part checks for null, so a call with no gesture open changes nothing.
     */
    private void end() {
        handler.removeCallbacks(longPress);
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
