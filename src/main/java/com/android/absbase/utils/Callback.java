/*
 * Declares a parameterless action; PendingTask implements it alongside Runnable.
 */
package com.android.absbase.utils;

public interface Callback {
    void run();
}
