/*
 * Interface for a source that supplies bitmaps by index, with a readiness check, count and size
 * queries, and a release call.
 */
package com.syneno.media.bitmap;

import android.graphics.Bitmap;

/**
 * source for bitmap
 */

public interface BitmapSource {
    boolean isReady();

    int getCount();

    void release();

    int getSize();

    Bitmap getBitmap(int viewIndex);
}
