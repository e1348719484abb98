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
            return BitmapFactory.decodeFile(path);
        }
        try (InputStream in = AppContext.get().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
