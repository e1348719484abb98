/*
 * remaining holds the milliseconds left. start turns it into an absolute endTime on the
 * elapsedRealtime clock and posts tick. tick recomputes remaining from that end, redraws and posts
 * itself again each second until stop, detach or zero. Because every tick reads the clock afresh,
 * late ticks do not add up to drift.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left of an offer as hh:mm:ss and counts it down once a second while started.
 */
public class CountDownView extends TextView {
    private long remaining;
    private long endTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Recomputed from the fixed end time, so remaining never goes below 0.
            remaining = Math.max(0, endTime - SystemClock.elapsedRealtime());
            showTime();
            if (running && remaining > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDownTime(long millis) {
        // Negative input counts as 0. While running, the next tick recomputes from the end time
        // set by start, so call start again to count from this value.
        remaining = Math.max(0, millis);
        showTime();
    }

    public void start() {
        // Removing a pending tick first means repeated start calls never leave two ticks posted.
        removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + remaining;
        running = true;
        post(tick);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach means no tick stays posted for a view that is off screen.
        stop();
        super.onDetachedFromWindow();
    }

    private void showTime() {
        // Seconds round up, so 1500 ms shows 00:00:02 and only 0 ms shows 00:00:00. 3725000 ms
        // gives 3725 s, shown as 01:02:05. Hours are not wrapped, so 100 hours shows as 100.
        long seconds = (remaining + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }
}
