/*
 * Converts dp to pixels with the display density and reads the theme's primary color, choosing the
 * framework or app attribute by API level and falling back to a caller default.
 */
package com.syneno.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

import com.syneno.R;

public class ThemeUtils {
    /**
     * One TypedValue is created lazily and overwritten by every lookup, so each result is read
     * from it before the next call.
     */
    private static TypedValue cachedTypedValue;

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    private static int resolveThemeColor(Context context, int attr, int defaultColor) {
        int resultColor = defaultColor;
        if (cachedTypedValue == null) {
            cachedTypedValue = new TypedValue();
        }
        try {
            Resources.Theme theme = context.getTheme();
            if (theme != null) {
                boolean isResolved = theme.resolveAttribute(attr, cachedTypedValue, true);
                if (isResolved) {
                    // Inline color ints are used directly; a string value is looked up through its
                    // resource id; other types keep the default.
                    if (cachedTypedValue.type >= TypedValue.TYPE_FIRST_INT
                            && cachedTypedValue.type <= TypedValue.TYPE_LAST_INT) {
                        resultColor = cachedTypedValue.data;
                    } else if (cachedTypedValue.type == TypedValue.TYPE_STRING) {
                        resultColor = context.getResources().getColor(cachedTypedValue.resourceId);
                    }
                }
            }
        } catch (Exception e) {
        }
        return resultColor;
    }

    @TargetApi(21)
    public static int getPrimaryColor(Context context, int defaultColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            return resolveThemeColor(context, android.R.attr.colorPrimary, defaultColor);
        } else {
            return resolveThemeColor(context, R.attr.colorPrimary, defaultColor);
        }
    }
}
