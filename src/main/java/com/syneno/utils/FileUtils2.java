/*
 * String and stream helpers for downloaded and saved files. copyToDirectory and unzipFile both
 * stream through the private copy loop in 8 KB chunks and create the target folders when they are
 * missing.
 */
package com.syneno.utils;

import com.syneno.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Helpers for downloaded and saved files: names from URLs, copying, unpacking, deleting. */
public class FileUtils2 {

    /** Saved collages are named this plus a time stamp. */
    public static String savePathPrefix = StoragePaths.getAppDir() + File.separator;

    /** The file name a URL ends with, without query or fragment: ".../a/b.zip?x=1" gives "b.zip". */
    public static String getFileNameFromUrl(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        // A '#' after the '?' lies in the query already cut off, so only an earlier '#' moves the
        // end.
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(url.lastIndexOf('/', end - 1) + 1, end);
    }

    /** Copies a file into a folder (made if missing) under the same name. False when it fails. */
    public static boolean copyToDirectory(String file, String dir) {
        File source = new File(file);
        File target = new File(dir, source.getName());
        // The folder is made first so the FileOutputStream can create the target inside it.
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            // Any read or write failure, a missing source included, gives false instead of an
            // exception.
            return false;
        }
    }

    /** Unpacks a zip file into a folder (made if missing), keeping the entries' folders. */
    public static void unzipFile(String zipFile, String dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            // Ends in a separator, so a folder "/out" does not also match a sibling such as
            // "/outer".
            String base = new File(dir).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                String targetPath = target.getCanonicalPath();
                // An entry whose canonical path leaves the folder, such as "../x", stops the whole
                // unpack with an IOException, and entries written before it stay on disk. The
                // second test accepts an entry that resolves to the folder itself.
                if (!targetPath.startsWith(base) && !(targetPath + File.separator).equals(base)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                // copy reads the ZipInputStream only up to the end of the current entry, so each
                // file gets just its own bytes.
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
        }
    }

    public static boolean deleteFile(String path) {
        // False for null, for a missing file, and for a folder that is not empty.
        return path != null && new File(path).delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
