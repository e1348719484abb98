/*
 * Adds no behaviour of its own: all three constructors pass straight to CustomNumSeekBar, giving
 * the collage panels a type of their own to name in layouts and code.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.syneno.ui.view.CustomNumSeekBar;

/**
 * The seek bar of the collage panels (filter intensity, brush and sticker settings).
 */
public class CollageSeekBar extends CustomNumSeekBar {

    public CollageSeekBar(Context context) {
        super(context);
    }

    public CollageSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
