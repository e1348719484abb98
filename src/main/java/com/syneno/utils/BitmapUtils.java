/*
 * decodeBitmap tries the file system before the assets. setDecodeSize decodes nothing itself: it
 * only computes inSampleSize from the out sizes already stored in the options.
 */
package com.syneno.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.absbase.AppContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Decodes pictures from files or from the app's assets. */
public class BitmapUtils {

    /**
     * Decodes a file path, or, when no such file exists, a path in the assets such as
     * "emoji/smile.png". Null when the path is null or nothing can be decoded.
     */
    public static Bitmap decodeBitmap(String path) {
        if (path == null) {
            return null;
        }
        if (new File(path).isFile()) {
            // A file that exists but cannot be decoded gives null here, and the assets are not
            // tried.
            return BitmapFactory.decodeFile(path);
        }
        try (InputStream in = AppContext.get().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Sets the largest power-of-two sample size that keeps a picture of the options' out size at
     * least width x height; 1 while that size is unknown.
     */
    public static void setDecodeSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        // For a 4000x3000 picture and 1000x700: 2 gives 2000x1500, 4 gives 1000x750, and 8 would
        // give 500x375, which is too small, so the sample is 4.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
    }
}
