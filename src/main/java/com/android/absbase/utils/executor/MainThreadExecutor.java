/*
 * Posts tasks to one Handler on the main looper, created when the class loads. post runs a task
 * soon and postDelayed and runDelayed run it after the delay, always on the main thread whatever
 * the caller's thread.
 */
package com.android.absbase.utils.executor;

import android.os.Handler;
import android.os.Looper;

/** Runs tasks on the main thread. */
public final class MainThreadExecutor {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    public static void post(Runnable task) {
        HANDLER.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        HANDLER.postDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }
}
