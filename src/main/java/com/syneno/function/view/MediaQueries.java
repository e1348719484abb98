/*
 * Builds MediaStore selections from fixed clauses and runs them through one private query. That
 * query reads the files table, sorts the rows newest first and can report each row's bucket. The
 * folder queries group its result, the delete methods report through a MediaCallback, and the
 * collage helpers decode, size and save bitmaps. Caller values such as bucket ids and paths go in
 * only as ? arguments, never into the selection text.
 */
package com.syneno.function.view;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.absbase.AppContext;
import com.android.absbase.utils.FileHelper;
import com.bumptech.glide.Glide;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.FolderBean;
import com.syneno.bean.ThumbnailBean;
import com.syneno.media.MediaCallback;
import com.syneno.media.MediaUtils;
import com.syneno.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The device's photos and videos, read from the MediaStore: the whole library, its folders
 * (buckets) and the media of one folder, newest first, and their deletion. Also the screen size,
 * and the collage editor's decoding of its picks and saving of its picture.
 * A null bucket id means the whole library.
 */
public class MediaQueries {

    /**
     * Taken from the system display metrics when the class loads and not updated afterwards.
     * Assigning them later does not change maxSize, which is computed once from these values.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    /** The largest size, in pixels, an edited item may take: the screen's longer side. */
    public static float maxSize = Math.max(screenWidth, screenHeight);

    private static final Uri FILES = MediaStore.Files.getContentUri("external");
    /**
     * The cursor is read by position, so toThumbnail and query depend on this order: 0 id, 1 path,
     * 2 mime type, 3 media type, 4 bucket id, 5 bucket name, 6 date taken, 7 date modified, 8
     * orientation, 9 duration.
     */
    private static final String[] COLUMNS = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Video.VideoColumns.DURATION};
    private static final String IMAGES = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
            + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final String VIDEOS = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
            + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    private static final String MEDIA = "(" + IMAGES + " OR " + VIDEOS + ")";
    private static final String STILLS = "(" + IMAGES + " AND " + MediaStore.Files.FileColumns.MIME_TYPE + "!='image/gif')";

    /** Photos and videos. */
    public static ArrayList<ThumbnailBean> queryThumbnails(Context context, String bucketId) {
        return query(context, MEDIA, bucketId, null, null);
    }

    public static ArrayList<ThumbnailBean> queryImageThumbnails(Context context, String bucketId) {
        return query(context, IMAGES, bucketId, null, null);
    }

    public static ArrayList<ThumbnailBean> queryVideoThumbnails(Context context, String bucketId) {
        return query(context, VIDEOS, bucketId, null, null);
    }

    /** Photos whose file lies under path (any path when it is null). */
    public static ArrayList<ThumbnailBean> queryThumbnailsByPath(Context context, String bucketId, String path) {
        return query(context, IMAGES, bucketId, path, null);
    }

    /** Still photos (no GIF), and videos when withVideos is set. */
    public static ArrayList<ThumbnailBean> queryThumbnailsFiltered(Context context, String bucketId, boolean withVideos) {
        return query(context, filtered(withVideos), bucketId, null, null);
    }

    public static ArrayList<FolderBean> queryFolders(Context context) {
        return queryFolders(context, MEDIA);
    }

    public static ArrayList<FolderBean> queryImageFolders(Context context) {
        return queryFolders(context, IMAGES);
    }

    public static ArrayList<FolderBean> queryVideoFolders(Context context) {
        return queryFolders(context, VIDEOS);
    }

    public static ArrayList<FolderBean> queryFoldersFiltered(Context context, boolean withVideos) {
        return queryFolders(context, filtered(withVideos));
    }

    private static String filtered(boolean withVideos) {
        // With videos the clause becomes (stills OR videos), so GIFs are the only media left out.
        return withVideos ? "(" + STILLS + " OR " + VIDEOS + ")" : STILLS;
    }

    /**
     * Deletes each item from the MediaStore (which deletes its file); with deleteFile the file is
     * also removed when the store does not know it.
     */
    public static void deleteMedia(Context context, List<ThumbnailBean> items, MediaCallback<ThumbnailBean> callback,
                                   boolean deleteFile) {
        // Starts true and is cleared by any failure, so an empty list reports success; a failed
        // item does not stop the loop.
        boolean allDeleted = true;
        for (ThumbnailBean item : items) {
            boolean deleted = delete(context, item, deleteFile);
            allDeleted &= deleted;
            if (callback != null) {
                callback.onItemProcessed(item, deleted);
            }
        }
        if (callback != null) {
            callback.onFinished(allDeleted);
        }
    }

    /**
     * Deletes the folder's media (those listed in it, else all of its bucket) and returns how
     * many were deleted.
     */
    public static int deleteFolder(Context context, FolderBean folder, MediaCallback<ThumbnailBean> callback) {
        // The folder's own list is used while it is current. A dirty folder, or one never filled,
        // is queried again by bucket, which covers both photos and videos.
        ArrayList<ThumbnailBean> items = folder.getThumbnails() != null && !folder.isDirty()
                ? folder.getThumbnails() : queryThumbnails(context, folder.getBucketId());
        // A one-element array lets the anonymous callback count. deleteMedia runs synchronously,
        // so the count is complete by the return.
        final int[] deleted = {0};
        // Each item's file is removed too (deleteFile is true), and every report is passed on to
        // the caller's callback.
        deleteMedia(context, items, new MediaCallback<ThumbnailBean>() {
            @Override
            public void onItemProcessed(ThumbnailBean item, boolean success) {
                if (success) {
                    deleted[0]++;
                }
                if (callback != null) {
                    callback.onItemProcessed(item, success);
                }
            }

            @Override
            public void onFinished(boolean success) {
                if (callback != null) {
                    callback.onFinished(success);
                }
            }
        }, true);
        return deleted[0];
    }

    public static boolean delete(Context context, ThumbnailBean item, boolean deleteFile) {
        File file = new File(item.getPath());
        // The row is matched by file path, not by Uri. The File is built first so that its
        // existence can be checked after the delete.
        int rows = context.getContentResolver().delete(FILES, MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{item.getPath()});
        if (deleteFile && file.exists()) {
            file.delete();
        }
        // Counts as deleted when the store removed a row or the file is gone, so an item whose
        // file was already missing also reports true.
        return rows > 0 || !file.exists();
    }

    public static Uri toUri(ThumbnailBean item) {
        // The content Uri set by toThumbnail is preferred; a bean without one falls back to a file
        // Uri of its path.
        return item.getUri() != null ? item.getUri() : Uri.fromFile(new File(item.getPath()));
    }

    /** Starts loading the thumbnail into the image cache. */
    public static void requestThumbnail(Uri uri) {
        Glide.with(AppContext.get()).load(uri).preload();
    }

    /**
     * buckets, when given, receives each item's bucket id and name in the order of the result.
     */
    private static ArrayList<ThumbnailBean> query(Context context, String kind, String bucketId, String path,
                                                  final List<String[]> buckets) {
        StringBuilder where = new StringBuilder(kind);
        ArrayList<String> args = new ArrayList<>();
        if (bucketId != null) {
            where.append(" AND ").append(MediaStore.Images.ImageColumns.BUCKET_ID).append("=?");
            args.add(bucketId);
        }
        if (path != null) {
            where.append(" AND ").append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
            // The pattern path/% matches files in that folder and in any folder below it.
            args.add(path + File.separator + "%");
        }
        ArrayList<ThumbnailBean> items = new ArrayList<>();
        // Keyed by identity, so each bean keeps its own row's bucket even if beans compare equal.
        // The buckets are collected before sorting and put back in sorted order.
        final IdentityHashMap<ThumbnailBean, String[]> bucketOf = new IdentityHashMap<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(FILES, COLUMNS, where.toString(), args.toArray(new String[0]), null);
        if (cursor == null) {
            // A null cursor gives an empty list rather than an error.
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                ThumbnailBean item = toThumbnail(cursor);
                items.add(item);
                bucketOf.put(item, new String[]{cursor.getString(4), cursor.getString(5)});
            }
        } finally {
            cursor.close();
        }
        Collections.sort(items, new Comparator<ThumbnailBean>() {
            @Override
            public int compare(ThumbnailBean a, ThumbnailBean b) {
                // Sorts descending by date in milliseconds. Items with the same date keep the
                // provider's order, because Collections.sort is stable.
                return Long.compare(b.getDate(), a.getDate());
            }
        });
        if (buckets != null) {
            for (ThumbnailBean item : items) {
                // buckets stays parallel to the returned list: entry i belongs to item i.
                buckets.add(bucketOf.get(item));
            }
        }
        return items;
    }

    private static ThumbnailBean toThumbnail(Cursor cursor) {
        ThumbnailBean item = new ThumbnailBean();
        // The content Uri is built on the image or the video collection, chosen by media type,
        // with the row id appended.
        boolean video = cursor.getInt(3) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        Uri base = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        item.setUri(ContentUris.withAppendedId(base, cursor.getLong(0)));
        item.setPath(cursor.getString(1));
        item.setMimeType(cursor.getString(2));
        item.setType(MediaUtils.getMediaType(cursor.getString(2)));
        // Without a date taken, the file's modification time (in seconds) is used.
        long taken = cursor.getLong(6);
        // Multiplied by 1000 so that both dates are in milliseconds: a modification time of 1,500
        // s becomes 1,500,000 ms.
        item.setDate(taken > 0 ? taken : cursor.getLong(7) * 1000L);
        item.setDegree(cursor.getInt(8));
        item.setDuration(cursor.getLong(9));
        return item;
    }

    /** Groups the media by bucket, newest first; each folder's newest item is its cover. */
    private static ArrayList<FolderBean> queryFolders(Context context, String kind) {
        // Filled by query in the order of the sorted items.
        ArrayList<String[]> buckets = new ArrayList<>();
        ArrayList<ThumbnailBean> items = query(context, kind, null, null, buckets);
        LinkedHashMap<String, FolderBean> folders = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            ThumbnailBean item = items.get(i);
            // Because items arrive newest first, the first item of a bucket creates its folder and
            // becomes its cover. Folders are therefore ordered by their newest item.
            FolderBean folder = folders.get(buckets.get(i)[0]);
            if (folder == null) {
                folder = new FolderBean();
                folder.setBucketId(buckets.get(i)[0]);
                folder.setName(buckets.get(i)[1]);
                folder.setPath(new File(item.getPath()).getParent());
                folder.setCover(item);
                folder.setThumbnails(new ArrayList<ThumbnailBean>());
                folders.put(folder.getBucketId(), folder);
            }
            folder.getThumbnails().add(item);
            // count always equals the size of the folder's thumbnail list.
            folder.setCount(folder.getThumbnails().size());
        }
        return new ArrayList<>(folders.values());
    }

    // The collage editor's pictures: decoding the picks, the output size, saving.

    /** The longest side a collage picture may have. */
    private static final int MAX_SIDE = 4096;

    /** The memory a collage picture may take, in bytes: an eighth of the heap, at most 2048 x 2048 pixels. */
    public static float getMaxPixels() {
        // Both sides are longs. For a 256 MiB heap the eighth is 32 MiB, so the 16,777,216-byte
        // cap of 4 x 2048 x 2048 wins.
        return Math.min(Runtime.getRuntime().maxMemory() / 8, 4L * 2048 * 2048);
    }

    /** The power of two, from start up, that brings both sides of a width x height picture to MAX_SIDE or less. */
    public static float getScaleDivisor(int width, int height, float start) {
        float divisor = start;
        // Doubles until the longer side fits. For 10000 x 6000 from 1, the longer side is checked
        // as 10000 > 4096, then 5000 > 4096, then 2500, giving 4. start must be positive, since a
        // zero divisor never grows.
        while (Math.max(width, height) / divisor > MAX_SIDE) {
            divisor *= 2;
        }
        return divisor;
    }

    /** The time as a file name part: 20240131_235959. */
    public static String formatTime(long time) {
        // A new formatter is made on each call; it uses the default time zone and US formatting.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }

    /** Each bean's picture for a collage of that many cells; null for one that cannot be read. */
    public static ArrayList<Bitmap> loadBitmaps(ArrayList<BitmapBean> beans) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (BitmapBean bean : beans) {
            // Every bean is decoded for the full count, and a null is kept in place so the bitmaps
            // stay at the beans' positions.
            bitmaps.add(decodeBeanScaled(bean, beans.size()));
        }
        return bitmaps;
    }

    /** The bean's picture at screen size. */
    public static Bitmap decodeBean(BitmapBean bean) {
        // A cell count of one gives a target of maxSize itself.
        return decodeBeanScaled(bean, 1);
    }

    /**
     * The bean's picture (a video's first frame), turned upright by its degree, its longer side
     * brought down to about maxSize over the square root of the cell count. Null when it cannot
     * be read.
     */
    public static Bitmap decodeBeanScaled(BitmapBean bean, int cellCount) {
        // For a screen whose longer side is 2340, four cells give 2340 / 2 = 1170. The target
        // never goes below 256, and a count of zero or less is treated as one.
        int target = (int) Math.max(maxSize / Math.sqrt(Math.max(cellCount, 1)), 256);
        Bitmap bitmap;
        if (bean.type == MediaUtils.TYPE_VIDEO) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(bean.path);
                // Takes the frame at time 0. A source that cannot be opened throws a
                // RuntimeException and leaves the bitmap null, and release runs either way.
                bitmap = retriever.getFrameAtTime(0);
            } catch (RuntimeException e) {
                bitmap = null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            if (bitmap != null && Math.max(bitmap.getWidth(), bitmap.getHeight()) > target) {
                // Scaled after decoding, keeping the ratio: a 1920 x 1080 frame with target 1170
                // becomes 1170 x 658, with no side below one pixel.
                float scale = target / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            decodeFile(bean.path, options);
            options.inSampleSize = 1;
            // Doubles the sample size while the halved size would still reach the target, so the
            // decoded side stays at or above it. For example, 4000 px with target 1170 stops at 2
            // and decodes to about 2000 px.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= target) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = decodeFile(bean.path, options);
        }
        // Rotates by the stored orientation, skipping whole turns such as 0 or 360; a rotation of
        // 90 or 270 swaps width and height.
        if (bitmap != null && bean.degree % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(bean.degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        // The stream is closed after decoding; an unreadable file gives null, just like a failed
        // decode.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** A bean for a picked content Uri, from its media store row; null when there is none. */
    public static BitmapBean beanFromUri(Context context, Uri uri) {
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.ORIENTATION};
        // Only the first row is used. A Uri the resolver cannot query, or one with no row, gives
        // null.
        Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            BitmapBean bean = new BitmapBean();
            bean.uri = uri;
            // Column indices follow the columns array above: 0 path, 1 mime type, 2 orientation.
            bean.path = cursor.getString(0);
            bean.mimeType = cursor.getString(1);
            bean.type = MediaUtils.getMediaType(bean.mimeType);
            bean.degree = cursor.getInt(2);
            return bean;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the picture as a JPEG to the temporary file savePath, copies it to filePath and
     * enters that in the media store; the callback then gets filePath and its content Uri. False
     * when the file cannot be written.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String savePath, String filePath,
                                     FileUtils.SaveCallback callback) {
        File temp = new File(savePath);
        try {
            temp.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(temp)) {
                // JPEG at quality 95; a false from compress means no picture was written.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    return false;
                }
            }
            // The picture reaches filePath only by copying the finished temporary file, and the
            // temporary file is deleted in every outcome.
            if (!FileHelper.copy(savePath, filePath, true)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            temp.delete();
        }
        // The media store entry is requested only after the copy succeeded; true means the file
        // was written and handed to insertMedia.
        FileUtils.insertMedia(context, new File(filePath), "image/jpeg", callback);
        return true;
    }

    /**
     * The part of the picture from the top offset down, width x height; scaled down to the
     * screen width when fitScreen is set.
     */
    public static Bitmap cropBitmap(Bitmap source, int top, int width, int height, boolean fitScreen) {
        Matrix matrix = new Matrix();
        // Only shrinks: a crop 1440 wide on a 1080 screen is scaled by 0.75 in both directions,
        // while a narrower one keeps its size.
        if (fitScreen && width > screenWidth) {
            float scale = screenWidth / (float) width;
            matrix.postScale(scale, scale);
        }
        // The region starts at the left edge. top plus height must fit within the source and width
        // may not exceed it, or createBitmap throws.
        return Bitmap.createBitmap(source, 0, top, width, height, matrix, true);
    }
}
