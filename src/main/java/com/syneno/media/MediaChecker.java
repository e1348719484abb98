/*
 * Turns an int from MediaUtils.getMediaType into yes-or-no answers, using only equality with the
 * TYPE constants.
 */
package com.syneno.media;

/**
 * Predicates on the app's media types (see MediaUtils): 1 GIF, 3 image, 4 video.
 */
public final class MediaChecker {

    private MediaChecker() {
    }

    /** A GIF counts as an image. */
    public static boolean isImageType(int mediaType) {
        return mediaType == MediaUtils.TYPE_IMAGE || mediaType == MediaUtils.TYPE_GIF;
    }

    public static boolean isVideo(int mediaType) {
        return mediaType == MediaUtils.TYPE_VIDEO;
    }

    public static boolean isAnimated(int mediaType) {
        return mediaType == MediaUtils.TYPE_GIF;
    }

    /** True for a video mime type: the cells show the video badge then. */
    public static boolean isSupported(String mimeType) {
        // Goes through getMediaType, so "video/mp4" is true, while "image/gif", null or an unknown
        // mime type is false.
        return isVideo(MediaUtils.getMediaType(mimeType));
    }
}
