/*
 * Stores a fixed priority for a Runnable; getPriority reads it, and execute calls run directly on
 * the calling thread.
 */
package com.android.absbase.utils;

/** An action with a priority that a gate may hold back; execute() runs it now. */
public abstract class PriorityRunnable implements Runnable {

    private final int priority;

    public PriorityRunnable(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void execute() {
        run();
    }
}
