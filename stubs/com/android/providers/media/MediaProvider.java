// Stand-in for Android's media provider (the "media" authority), which Robolectric lacks.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers MediaStore queries over the image and video files under one folder (and its
 * subfolders, which are the buckets): the Files, Images and Video tables, single rows by id,
 * deletes (which delete the files), inserts of existing files and reading a row's file. The rows
 * are rebuilt from the folder on every call, so files added or removed on disk show at once; a
 * file keeps its id. Tests and the start register it with Robolectric.setupContentProvider.
 */
public class MediaProvider extends ContentProvider {

    private static final String[] MIME_TYPES = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
            "gif", "image/gif", "webp", "image/webp", "bmp", "image/bmp", "mp4", "video/mp4", "3gp", "video/3gpp",
            "webm", "video/webm", "mkv", "video/x-matroska", "mov", "video/quicktime"};
    private static File root;

    private final Map<String, Long> ids = new HashMap<>();
    private SQLiteDatabase db;

    /** The folder to serve; by default the external storage directory. */
    public static void setRoot(File folder) {
        root = folder;
    }

    private static File root() {
        return root != null ? root : Environment.getExternalStorageDirectory();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, media_type INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER, _size INTEGER, width INTEGER,"
                + " height INTEGER, orientation INTEGER, duration INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            // no thumbnail table: readers fall back to the file itself
            return new MatrixCursor(projection != null ? projection : new String[]{"_data"});
        }
        scan();
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        int count = 0;
        Cursor cursor = db.query("files", new String[]{"_data"}, where(uri, selection), selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (new File(cursor.getString(0)).delete()) {
                    count++;
                }
            }
        } finally {
            cursor.close();
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /** Registers a file that already exists under the folder (its _data); returns its row. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString("_data");
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        scan();
        Long id = ids.get(new File(path).getAbsolutePath());
        if (id == null) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    /** Tells the observers of each table, as the media provider does. */
    private void notifyChange() {
        for (Uri table : new Uri[]{MediaStore.Files.getContentUri("external"),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            getContext().getContentResolver().notifyChange(table, null);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always returns 0 and changes nothing, unlike Android's media provider, which updates the
        // matching rows.
        return 0;
    }

    @Override
    public synchronized String getType(Uri uri) {
        scan();
        Cursor cursor = db.query("files", new String[]{"mime_type"}, where(uri, null), null, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        scan();
        Cursor cursor = db.query("files", new String[]{"_data"}, where(uri, null), null, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            cursor.close();
        }
    }

    /** The rows a uri names (external/file, external/images/media, external/video/media, each with an optional id), and the selection. */
    private static String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        StringBuilder where = new StringBuilder("1");
        if (segments.contains("images")) {
            where.append(" AND media_type=1");
        } else if (segments.contains("video")) {
            where.append(" AND media_type=3");
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where.append(" AND _id=").append(last);
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(" AND (").append(selection).append(')');
        }
        return where.toString();
    }

    private void scan() {
        db.beginTransaction();
        try {
            db.delete("files", null, null);
            scan(root());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else {
                String mimeType = mimeType(file.getName());
                if (mimeType != null) {
                    db.insert("files", null, row(file, mimeType));
                }
            }
        }
    }

    private ContentValues row(File file, String mimeType) {
        String path = file.getAbsolutePath();
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        boolean image = mimeType.startsWith("image/");
        String name = file.getName();
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("_data", path);
        row.put("_display_name", name);
        row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("mime_type", mimeType);
        row.put("media_type", image ? 1 : 3);
        row.put("bucket_id", file.getParent().toLowerCase(Locale.ROOT).hashCode());
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("datetaken", file.lastModified());
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        row.put("_size", file.length());
        if (image) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                // unreadable: no size
            }
            row.put("width", options.outWidth);
            row.put("height", options.outHeight);
            row.put("orientation", orientation(file));
        }
        return row;
    }

    private static int orientation(File file) {
        // Read from a plain stream: from a path, ExifInterface would ask this provider for the file.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static String mimeType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (int i = 0; i < MIME_TYPES.length; i += 2) {
            if (lower.endsWith("." + MIME_TYPES[i])) {
                return MIME_TYPES[i + 1];
            }
        }
        return null;
    }
}
