package com.syneno.function.gallery.utils;

import android.graphics.drawable.BitmapDrawable;

public abstract class ImageWorker {
    private static final String TAG = ImageWorker.class.getName();

    public static class AsyncDrawable extends BitmapDrawable {

    }
}
