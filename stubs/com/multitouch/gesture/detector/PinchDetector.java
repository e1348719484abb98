// Stand-in for the multi-touch gesture library's PinchDetector (not served): hands the pinch on to
// android.view.ScaleGestureDetector.
package com.multitouch.gesture.detector;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class PinchDetector {

    public interface PinchListener {
        boolean onScale(PinchDetector detector);

        boolean onScaleBegin(PinchDetector detector);

        void onScaleEnd(PinchDetector detector);
    }

    private final ScaleGestureDetector detector;

    public PinchDetector(Context context, final PinchListener listener) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                return listener.onScale(PinchDetector.this);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                return listener.onScaleBegin(PinchDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                listener.onScaleEnd(PinchDetector.this);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /** The span of the two fingers now over their span at the last reported scale. */
    public float getScaleFactor() {
        return detector.getScaleFactor();
    }
}
