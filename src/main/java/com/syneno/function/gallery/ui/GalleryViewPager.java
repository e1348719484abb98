/*
 * ViewPager whose swiping can be turned off at runtime through setCanScroll, which both touch
 * handlers check; an exception thrown by a base handler is swallowed and treated as an unhandled
 * event.
 */
package com.syneno.function.gallery.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {

    private boolean canScroll = true;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Short-circuit: while scrolling is off, the base handler is never invoked and the
            // event is left unconsumed.
            return canScroll && super.onTouchEvent(ev);
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return canScroll && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
        }
        return false;
    }
}
