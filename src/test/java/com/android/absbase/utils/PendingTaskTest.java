/*
 * Checks on Robolectric's paused main looper that a PendingTask runs its run method on the main
 * thread once its delay has passed, and not again later.
 */
package com.android.absbase.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PendingTaskTest {

    private int runs;

    @Test
    public void startRunsOnceOnTheMainThreadAfterTheDelay() {
        PendingTask task = new PendingTask(200L, 1) {
            @Override
            public void run() {
                runs++;
            }
        };
        task.start();
        // One millisecond short of the 200 ms delay nothing has run; the next millisecond runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertEquals(0, runs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, runs);
        // A further second of looper time must not run it a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, runs);
    }
}
