/*
 * Path checks and directory lookup on java.io.File; exists treats a null or empty path as missing.
 */
package com.android.absbase.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The app's files directory with sub appended, created if missing. external picks the
     * external files directory, falling back to the internal one when there is none.
     */
    public static String getStorageDir(Context context, String sub, boolean external) {
        // root stays null when external is false or no external directory is available, and both
        // cases fall back to getFilesDir. An empty sub yields the root itself.
        File root = external ? context.getExternalFilesDir(null) : null;
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = TextUtils.isEmpty(sub) ? root : new File(root, sub);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
