/*
 * Adds a delay to PriorityRunnable. start posts this task to the main-thread handler, so run
 * executes there after delayMillis, and the priority is not consulted on this path.
 */
package com.android.absbase.utils;

import com.android.absbase.utils.executor.MainThreadExecutor;

/** An action that start() runs on the main thread after its delay (none by default). */
public abstract class PendingTask extends PriorityRunnable implements Callback {

    private final long delayMillis;

    public PendingTask(int priority) {
        this(0L, priority);
    }

    public PendingTask(long delayMillis, int priority) {
        super(priority);
        this.delayMillis = delayMillis;
    }

    public void start() {
        MainThreadExecutor.postDelayed(this, delayMillis);
    }
}
