/*
 * Reads the theme's selectableItemBackground drawable and attaches it to a view once, when each
 * Ripple widget is constructed.
 */
package com.android.absbase.ui.widget;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

/**
 * Gives a view the theme's touch feedback: as its foreground, or as its background when it has
 * none. A view whose background already ripples keeps it alone.
 */
final class Ripple {

    private static final int[] ATTRS = {android.R.attr.selectableItemBackground};

    private Ripple() {
    }

    static void apply(View view) {
        TypedArray a = view.getContext().obtainStyledAttributes(ATTRS);
        Drawable feedback = a.getDrawable(0);
        a.recycle();
        // A theme without that attribute leaves the view untouched.
        if (feedback == null) {
            return;
        }
        // A view with no background takes the drawable as its background. Otherwise, from API 23,
        // it becomes the foreground unless a foreground is already set or the background is a
        // RippleDrawable.
        if (view.getBackground() == null) {
            view.setBackground(feedback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && view.getForeground() == null
                && !(view.getBackground() instanceof RippleDrawable)) {
            view.setForeground(feedback);
        }
    }
}
