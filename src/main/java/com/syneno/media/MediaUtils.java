/*
 * Derives a media type from a mime type by its prefix, and a mime type from a file's extension
 * through a fixed table; getFileType chains the two.
 */
package com.syneno.media;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Media types of files and mime types, after Android's MediaFile. The app's media types are
 * 1 GIF, 3 image, 4 video and 0 for anything else.
 */
public final class MediaUtils {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_GIF = 1;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_VIDEO = 4;

    private static final Map<String, String> MIME_BY_EXTENSION = new HashMap<>();

    static {
        // Extensions and mime types alternate, so the array must have even length, since the loop
        // reads it in pairs.
        String[] pairs = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "webp", "image/webp", "bmp", "image/bmp", "heic", "image/heic", "mp4", "video/mp4",
                "3gp", "video/3gpp", "webm", "video/webm", "mkv", "video/x-matroska", "mov", "video/quicktime"};
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_BY_EXTENSION.put(pairs[i], pairs[i + 1]);
        }
    }

    private MediaUtils() {
    }

    /** A file's media type and mime type, as known from its extension. */
    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    /** Returns null for a path without a known media extension. */
    public static MediaFileType getFileType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // Only the text after the last dot counts, lowercased with Locale.US so the device
        // locale's case rules cannot change it. "IMG.JPG" gives "jpg", then image/jpeg, then type
        // 3; a name with no dot, or with a dot only in a folder name, finds nothing.
        String mimeType = dot < 0 ? null : MIME_BY_EXTENSION.get(path.substring(dot + 1).toLowerCase(Locale.US));
        return mimeType == null ? null : new MediaFileType(getMediaType(mimeType), mimeType);
    }

    public static int getMediaType(String mimeType) {
        if (mimeType == null) {
            return TYPE_UNKNOWN;
        }
        String mime = mimeType.toLowerCase(Locale.US);
        // image/gif is tested before the image/ prefix, or GIFs would come out as plain images;
        // "audio/mpeg" falls through to 0.
        if (mime.equals("image/gif")) {
            return TYPE_GIF;
        } else if (mime.startsWith("image/")) {
            return TYPE_IMAGE;
        } else if (mime.startsWith("video/")) {
            return TYPE_VIDEO;
        }
        return TYPE_UNKNOWN;
    }
}
