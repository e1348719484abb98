/*
 * An ImageView that calls Ripple.apply after super in both constructors, so the feedback is chosen
 * with the background from attrs already set.
 */
package com.android.absbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A ImageView with touch feedback. */
public class RippleImageView extends ImageView {

    public RippleImageView(Context context) {
        super(context);
        Ripple.apply(this);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Ripple.apply(this);
    }
}
