/*
 * Forwards a tag and a message to CrashReporter.log, which writes them at info level.
 */
package com.android.absbase.helper.log;

import com.android.absbase.helper.ExceptionHelper.CrashReporter;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        CrashReporter.log(tag, msg);
    }
}
