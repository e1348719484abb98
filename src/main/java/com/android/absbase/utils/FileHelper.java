/*
 * Holds file utilities: a recursive delete, the path of a cache subdirectory, and a byte-for-byte
 * copy.
 */
package com.android.absbase.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileHelper {

    private FileHelper() {
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean delete(File file) {
        // A null or missing file returns false without touching anything.
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, so only directories recurse. The children's
        // results are ignored, and the final delete fails if any child remains.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** A directory of that name under the app's cache directory, created if missing. */
    public static String getTempDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Copies src to dst; an existing dst is kept (and false returned) unless overwrite is set. */
    public static boolean copy(String src, String dst, boolean overwrite) throws IOException {
        File target = new File(dst);
        if (target.exists() && !overwrite) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null) {
            // Missing parent directories are made before the output stream opens.
            // Try-with-resources closes both streams even when a read or write throws, and the
            // IOException reaches the caller.
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            // Copies in 8 KB chunks, writing only the n bytes that each read returns.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }
}
