package com.syneno.utils;

import android.os.Environment;

import java.io.File;

/** File and path helpers. */
public class FileUtils {

    /** The camera's picture folder (DCIM). */
    public static final String ROOT_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    /** False for a null or empty path. */
    public static boolean exists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /** The last part of a path: "/a/b/c.jpg" gives "c.jpg". */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /** The path without its last part: "/a/b/c.jpg" gives "/a/b". */
    public static String getParentPath(String path) {
        int end = path.lastIndexOf(File.separatorChar);
        return end < 0 ? "" : path.substring(0, end);
    }
}
