/*
 * Reads the size, duration and track flags of media files into BitmapBean objects, and makes
 * scaled video thumbnails. Every video query opens its own MediaMetadataRetriever and catches
 * RuntimeException, so an unreadable file gives null, false or untouched fields. The retriever is
 * always handed to release in finally. Images are measured with a bounds-only decode, and GIF
 * durations come from GifDrawable. getThumbnail is reached through the shared INSTANCE, and the
 * other methods are static.
 */
package com.syneno.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.syneno.bean.BitmapBean;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Size, duration and thumbnails of media files, read through MediaMetadataRetriever (videos) or
 * the file itself (images and GIFs).
 */
public class MediaUtils2 {
    /**
     * The class has no fields, so this one shared instance only gives callers an object to call
     * getThumbnail on.
     */
    private static final MediaUtils2 INSTANCE = new MediaUtils2();

    public static MediaUtils2 getInstance() {
        return INSTANCE;
    }

    /**
     * A frame of the video at path, scaled down to fit sizePx on its longer side; null when none
     * can be read.
     */
    public Bitmap getThumbnail(String path, int sizePx) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            // The longer side is fitted to sizePx. For example, sizePx 200 and a 1920 x 1080 frame
            // give scale 200/1920, about 0.104, and a result of 200 x 113, since 112.5 rounds up.
            float scale = (float) sizePx / Math.max(frame.getWidth(), frame.getHeight());
            // A frame already no larger than sizePx is returned as it is, so thumbnails are never
            // scaled up.
            if (scale >= 1f) {
                return frame;
            }
            // Math.max(1, ...) keeps each side at least one pixel for very thin frames, because
            // createScaledBitmap rejects a side of 0.
            return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                    Math.max(1, Math.round(frame.getHeight() * scale)), true);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Runs after the return or the catch as well, so the retriever is freed on every path.
            release(retriever);
        }
    }

    /**
     * Fills the video's width, height (as shown, so swapped for a 90 or 270 degree rotation),
     * duration in ms and whether it has a picture. Fields stay as they were when the file cannot
     * be read.
     */
    public static void updateMedia(BitmapBean bean) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(bean.path);
            // parse turns a missing key into 0 and throws NumberFormatException on text that is
            // not a number; the catch below takes that as an unreadable file.
            int width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // Only quarter turns swap the sides. A 1920 x 1080 video with rotation 90 gives width
            // 1080 and height 1920, while rotation 180 or 0 keeps 1920 x 1080.
            boolean turned = rotation % 180 != 0;
            bean.width = turned ? height : width;
            bean.height = turned ? width : height;
            bean.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // The retriever answers the has-video and has-audio keys with the string "yes"; any
            // other value, or null, counts as no.
            bean.hasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
        } catch (RuntimeException e) {
            // unreadable file: the caller sees the zero size
        } finally {
            release(retriever);
        }
    }

    /** Whether the video at path has a sound track. */
    public static boolean hasAudio(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } catch (RuntimeException e) {
            return false;
        } finally {
            release(retriever);
        }
    }

    /** Fills an image's width and height, and for a GIF its duration in ms. */
    public static void updateImageInfo(BitmapBean bean) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the header into outWidth, outHeight
        // and outMimeType and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bean.path, options);
        // A file that cannot be decoded leaves the sizes at zero or below, so the bean keeps its
        // earlier width and height.
        if (options.outWidth > 0 && options.outHeight > 0) {
            bean.width = options.outWidth;
            bean.height = options.outHeight;
        }
        if ("image/gif".equals(options.outMimeType)) {
            try {
                GifDrawable gif = new GifDrawable(bean.path);
                bean.duration = gif.getDuration();
                // recycle frees the GIF's native frame buffers once the duration has been read.
                gif.recycle();
            } catch (IOException e) {
                // not a readable GIF: the duration stays
            }
        }
    }

    private static int parse(String value) {
        // Whitespace around the number is trimmed before parsing.
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            // Any exception from release is swallowed, so cleanup in finally never replaces the
            // method's result.
            retriever.release();
        } catch (Exception e) {
            // nothing left to free
        }
    }
}
