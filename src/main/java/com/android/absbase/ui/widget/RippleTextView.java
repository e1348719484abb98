/*
 * A TextView that calls Ripple.apply after super in both constructors, so the feedback is chosen
 * with any XML background already set.
 */
package com.android.absbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView with touch feedback. */
public class RippleTextView extends TextView {

    public RippleTextView(Context context) {
        super(context);
        Ripple.apply(this);
    }

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Ripple.apply(this);
    }
}
