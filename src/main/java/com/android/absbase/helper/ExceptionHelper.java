/*
 * Writes log lines and caught exceptions to the system log: log at info level, logDebug at debug
 * level only in a debuggable build, and report at error level under one fixed tag.
 */
package com.android.absbase.helper;

import android.util.Log;

import com.android.absbase.utils.BuildUtils;

public final class ExceptionHelper {

    private ExceptionHelper() {
    }

    /** Breadcrumb log and caught-exception reporting, written to the system log. */
    public static final class CrashReporter {

        private static final String TAG = "CrashReporter";

        private CrashReporter() {
        }

        public static void log(String tag, String msg) {
            // String.valueOf turns a null tag or message into the text "null".
            Log.i(String.valueOf(tag), String.valueOf(msg));
        }

        /** Logged only in a debuggable build. */
        public static void logDebug(String tag, String msg) {
            if (BuildUtils.isDebug()) {
                Log.d(String.valueOf(tag), String.valueOf(msg));
            }
        }

        public static void report(Throwable e) {
            Log.e(TAG, "caught exception", e);
        }
    }
}
