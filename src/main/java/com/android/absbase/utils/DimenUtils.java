/*
 * Converts dp and sp to pixels and reads the screen size from a context's display metrics. Each
 * overload without a context uses AppContext. The dp, dp2px and screenWidth methods only forward
 * to dpToPx and getScreenWidth.
 */
package com.android.absbase.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.android.absbase.AppContext;

/** dp/sp to pixel conversion and screen size; without a context the application's metrics are used. */
public final class DimenUtils {

    private DimenUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float dpToPxFloat(float dp) {
        // The result is not rounded: 1.25 dp at density 1.5 gives 1.875.
        return dp * metrics(AppContext.get()).density;
    }

    public static int dpToPx(Context context, float dp) {
        // Math.round rounds half up: 10.5 dp at density 1.5 is 15.75 px, returned as 16.
        return Math.round(dp * metrics(context).density);
    }

    public static int dpToPx(float dp) {
        return dpToPx(AppContext.get(), dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        // scaledDensity includes the user's font scale: 14 sp at density 2.0 with font scale 1.15
        // is 32.2 px, returned as 32.
        return Math.round(sp * metrics(context).scaledDensity);
    }

    public static int spToPx(float sp) {
        return spToPx(AppContext.get(), sp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(AppContext.get());
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenHeight() {
        return getScreenHeight(AppContext.get());
    }
}
