/*
 * A plain holder with public mutable fields and no logic of its own. VideoExporter.exportCollage
 * scales width and height by scale, crops rect from the result and places it at point. It delays
 * the clip by duration, cuts it to rotation ms, and mixes its sound only when hasAudio is set.
 */
package com.syneno.shell;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * One video cell of a collage export, as CollageRelativeLayout.buildVideoOutputInfo fills it.
 * Three fields carry other values than their names say: rotation is the clip's duration in ms,
 * mimeType the video file's path, and duration the cell's start offset in ms.
 */
public class MediaInfo {
    public boolean hasAudio;
    public boolean hasVideo;
    public int width;
    public int height;
    /** Clip duration in ms. */
    public int rotation;
    /** Path of the video file. */
    public String mimeType;
    /** Start offset in the output, in ms. */
    public int duration;
    /** Video pixels to output pixels. */
    public float scale;
    /** Where the cropped video goes in the output. */
    public Point point;
    /** The part of the scaled video that is shown. */
    public Rect rect;
}
