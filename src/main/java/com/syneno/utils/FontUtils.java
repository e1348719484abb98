/*
 * Holds the platform default and bold typefaces as constants, with single-view helpers whose
 * bodies are empty and varargs helpers that pass each given view to a single-view helper.
 */
package com.syneno.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtils {
    public static final Typeface DEFAULT_TYPEFACE = Typeface.DEFAULT;
    public static final Typeface BOLD_TYPEFACE = Typeface.DEFAULT_BOLD;

    public static void applyDefaultFont(TextView textView) {
    }

    public static void applyBoldFont(TextView textView) {
    }

    public static void applyDefaultFonts(TextView... textViews) {
        // An empty array makes no calls; a null array throws on iteration.
        for (TextView textView : textViews) {
            applyBoldFont(textView);
        }
    }

    public static void applyBoldFonts(TextView... textViews) {
        for (TextView textView : textViews) {
            applyDefaultFont(textView);
        }
    }

    public static void setupActivityFont(android.support.v7.app.AlertDialog activity) {
    }
}
