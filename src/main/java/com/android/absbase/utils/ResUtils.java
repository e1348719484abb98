/*
 * Looks up a string resource through the context held by AppContext.
 */
package com.android.absbase.utils;

import com.android.absbase.AppContext;

public final class ResUtils {

    private ResUtils() {
    }

    public static String getString(int resId) {
        return AppContext.get().getString(resId);
    }
}
