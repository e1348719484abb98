/*
 * Callers such as the delete methods call onItemProcessed once per item in list order, then
 * onFinished once.
 */
package com.syneno.media;

/**
 * Reports a batch operation on media items: once per item, then once at the end.
 */
public interface MediaCallback<T> {
    void onItemProcessed(T item, boolean success);

    /**
     * success is true when every item succeeded.
     */
    void onFinished(boolean success);
}
