/*
 * Static logging switches and methods with empty bodies: the enable flags are not stored and
 * messages are dropped, so no call has any effect.
 */
package com.syneno.analytics;

/** Logger whose calls are all no-ops. */
public class Log2 {

    public static void setDebugEnabled(boolean enabledDebug) {
    }

    public static void setErrorEnabled(boolean enabledError) {
    }

    public static void debug(String message) {
    }

    public static void debugWithTag(String tag, String message) {
    }

    public static void debugWithDetails(String tag, String field1, String field2) {
    }

    public static void info(String message) {
    }

    public static void warn(String message) {
    }

    public static void error(String message) {
    }
}
