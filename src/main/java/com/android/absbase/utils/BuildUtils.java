/*
 * Reads the debuggable flag from the installed app's ApplicationInfo through AppContext, so
 * AppContext must be set before the first call.
 */
package com.android.absbase.utils;

import android.content.pm.ApplicationInfo;

import com.android.absbase.AppContext;

public final class BuildUtils {

    private BuildUtils() {
    }

    /** True when the installed app is debuggable. */
    public static boolean isDebug() {
        return (AppContext.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
