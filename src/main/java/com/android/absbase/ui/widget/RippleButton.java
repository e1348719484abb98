/*
 * A Button that calls Ripple.apply after each constructor's super, so the feedback is chosen after
 * any XML background is set.
 */
package com.android.absbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A Button with touch feedback. */
public class RippleButton extends Button {

    public RippleButton(Context context) {
        super(context);
        Ripple.apply(this);
    }

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Ripple.apply(this);
    }
}
