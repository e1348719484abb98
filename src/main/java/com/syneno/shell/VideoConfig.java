/*
 * Global, mutable, static settings that any caller can change for every later export.
 */
package com.syneno.shell;

/**
 * Output size of collages with video or GIF cells: targetHeight is the height in preview and the
 * width otherwise (720 gives 540 x 720 in preview and 720 x 960 otherwise at ratio 3:4).
 */
public class VideoConfig {
    public static boolean preview = false;
    public static int targetHeight = 720;
}
