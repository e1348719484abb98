package com.syneno.utils;

import com.android.absbase.utils.DimenUtils;

/** Fixed distances of the editors, in pixels. */
public class Dimens {

    /** A finger moving this far or more drags rather than taps. */
    public static final float SPACING_SMALL = DimenUtils.dp2px(5f);
    /** Extra room around a handle that still counts as touching it. */
    public static final float SPACING_MEDIUM = DimenUtils.dp2px(10f);
    /** The width of the collage area (the screen's); a free image layer grows to 1.5 times it. */
    public static final float COLLAGE_SEGMENT_STROKE_WIDTH = DimenUtils.getScreenWidth();
}
