/*
 * Both entry points pass a throwable straight to CrashReporter.report, which logs it at error
 * level.
 */
package com.android.absbase.helper.log;

import com.android.absbase.helper.ExceptionHelper.CrashReporter;

public final class LogHelper {

    private LogHelper() {
    }

    public static void log(Throwable e) {
        CrashReporter.report(e);
    }

    public static void logException(Throwable e) {
        CrashReporter.report(e);
    }
}
