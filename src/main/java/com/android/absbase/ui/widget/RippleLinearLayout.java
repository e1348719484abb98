/*
 * A LinearLayout that calls Ripple.apply after super in both constructors, so the feedback is
 * chosen with any background from attrs already set.
 */
package com.android.absbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout with touch feedback. */
public class RippleLinearLayout extends LinearLayout {

    public RippleLinearLayout(Context context) {
        super(context);
        Ripple.apply(this);
    }

    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Ripple.apply(this);
    }
}
