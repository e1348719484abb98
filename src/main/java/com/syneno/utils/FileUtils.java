/*
 * The path helpers work on strings using File.separatorChar. The save helpers make temporary files
 * in FileHelper's cache folders, move finished files under FileUtils2.savePathPrefix, and register
 * them with the MediaStore. The short insertMedia always inserts a new row, in the video table for
 * video mime types and the image table otherwise. The long one can first look up an existing row
 * by its DATA column; if there is none, it falls back to the short one and passes its own position
 * on to the caller's SaveCallback.
 */
package com.syneno.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.absbase.AppContext;
import com.android.absbase.utils.FileHelper;
import com.syneno.function.view.MediaQueries;
import com.syneno.media.MediaUtils;

import java.io.File;
import java.io.IOException;

/** File and path helpers, and the media-store entries of saved files. */
public class FileUtils {

    /** The camera's picture folder (DCIM). */
    public static final String ROOT_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    /** False for a null or empty path. */
    public static boolean exists(String path) {
        // The cheap checks come first, so a File is never built from null.
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /** The last part of a path: "/a/b/c.jpg" gives "c.jpg". */
    public static String getFileName(String path) {
        // With no separator, lastIndexOf gives -1 and the whole path comes back unchanged.
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /** The path without its last part: "/a/b/c.jpg" gives "/a/b". */
    public static String getParentPath(String path) {
        int end = path.lastIndexOf(File.separatorChar);
        // A path with no separator has no parent; "/c.jpg" also gives an empty parent, since its
        // separator is at index 0.
        return end < 0 ? "" : path.substring(0, end);
    }

    // The collage editor's files: temporary files and entries in the media store.

    /** Gets a saved file's path, its content Uri (null when the media store took none) and a position. */
    public interface SaveCallback {
        void onSaved(String path, Uri uri, int position);
    }

    /** A new temporary file path in the app's cache folder. */
    public static String generateFileName() {
        // Only the path is built; no file is created here.
        return new File(FileHelper.getTempDir(AppContext.get(), "save"), System.currentTimeMillis() + ".tmp").getPath();
    }

    /**
     * A new temporary file in the app's cache folder for a kind of media (1 picture, 2 GIF,
     * 3 video), made at once when create is set.
     */
    public static File createTempFile(Context context, int kind, boolean create) {
        // Any kind other than 2 or 3, including 1, gets ".jpg".
        String ending = kind == 3 ? ".mp4" : kind == 2 ? ".gif" : ".jpg";
        File file = new File(FileHelper.getTempDir(context, "media"), System.currentTimeMillis() + ending);
        if (create) {
            try {
                // A failure to create the file is ignored, and the File is returned either way, so
                // callers cannot rely on it existing.
                file.createNewFile();
            } catch (IOException ignored) {
            }
        }
        return file;
    }

    /**
     * Moves a finished file into the app's folder under a time-stamped name with the mime type's
     * ending; the file itself when it cannot be moved.
     */
    public static File toMediaFile(Context context, File source, String mimeType) {
        // Every video mime type ends in ".mp4" and only "image/gif" gets ".gif"; null and all
        // other types get ".jpg".
        String ending = mimeType != null && mimeType.startsWith("video/") ? ".mp4"
                : "image/gif".equals(mimeType) ? ".gif" : ".jpg";
        File target = new File(FileUtils2.savePathPrefix + MediaQueries.formatTime(System.currentTimeMillis()) + ending);
        // The app folder may not exist yet, and renameTo fails without it.
        target.getParentFile().mkdirs();
        // renameTo can fail, for example across file systems, and the caller then keeps the source
        // file.
        return source.renameTo(target) ? target : source;
    }

    /**
     * Enters a file in the media store's picture or video table (by the mime type, or the file's
     * ending when it is null); the callback gets the file, its Uri and position 0.
     */
    public static void insertMedia(Context context, File file, String mimeType, SaveCallback callback) {
        if (mimeType == null) {
            // Falls back to "image/jpeg" when getFileType does not recognise the ending.
            MediaUtils.MediaFileType type = MediaUtils.getFileType(file.getPath());
            mimeType = type != null ? type.mimeType : "image/jpeg";
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // MediaStore dates are in seconds, hence the division of milliseconds by 1000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        Uri uri = context.getContentResolver().insert(table(mimeType), values);
        if (callback != null) {
            callback.onSaved(file.getAbsolutePath(), uri, 0);
        }
    }

    /**
     * As insertMedia above, but with keepExisting a row the file already has is used as it is;
     * with scan the media scanner is asked to read the file too. The callback gets position.
     */
    public static void insertMedia(Context context, File file, boolean keepExisting, boolean scan, int position,
                                   final SaveCallback callback) {
        final Uri[] found = {null};
        if (keepExisting) {
            MediaUtils.MediaFileType type = MediaUtils.getFileType(file.getPath());
            // With an unrecognised type, table(null) searches the image table.
            Uri table = table(type != null ? type.mimeType : null);
            Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Only the first matching row is used; appending its id to the table Uri
                        // gives the content Uri.
                        found[0] = ContentUris.withAppendedId(table, cursor.getLong(0));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (scan) {
            // The scan request is sent before either branch, so it goes out whether or not a row
            // already exists.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        if (found[0] != null) {
            if (callback != null) {
                callback.onSaved(file.getAbsolutePath(), found[0], position);
            }
            return;
        }
        final int at = position;
        // Inserts a new row with the type guessed from the file's ending. The wrapper replaces the
        // short form's position 0 with the caller's position.
        insertMedia(context, file, null, new SaveCallback() {
            @Override
            public void onSaved(String path, Uri uri, int ignored) {
                if (callback != null) {
                    callback.onSaved(path, uri, at);
                }
            }
        });
    }

    private static Uri table(String mimeType) {
        // Anything not starting with "video/", null included, goes to the image table, so a GIF is
        // entered as an image.
        return mimeType != null && mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
