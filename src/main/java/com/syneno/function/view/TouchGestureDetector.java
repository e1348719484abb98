/*
 * Turns raw MotionEvents into a single pressed or released signal for a Listener. updatePressed
 * calls the listener only when the state actually changes, so repeated events of the same kind
 * produce no duplicate callbacks.
 */
package com.syneno.function.view;

import android.view.MotionEvent;

public class TouchGestureDetector {

    public interface Listener {

        void onTouchDown(MotionEvent event);

        void onTouchUp(MotionEvent event);
    }

    private Listener listener;

    /**
     * Starts false, so the first ACTION_DOWN always fires onTouchDown.
     */
    private boolean pressed;

    public TouchGestureDetector(Listener listener) {
        this.listener = listener;
    }

    private void updatePressed(boolean pressed, MotionEvent event) {
        if (pressed != this.pressed) {
            this.pressed = pressed;
            if (pressed) {
                listener.onTouchDown(event);
            } else {
                listener.onTouchUp(event);
            }
        }
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN matches whichever pointer
        // went down. Moves and all other actions fall through and are ignored.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                updatePressed(true, motionEvent);
                break;
            }
            // a second finger also ends the press
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL: {
                updatePressed(false, motionEvent);
                break;
            }
        }
    }
}
