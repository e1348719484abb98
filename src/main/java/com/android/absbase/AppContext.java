/*
 * Keeps one Context in a static field that setContext fills and that get, getContext and
 * getInstance all return unchanged. Until setContext runs, they return null and getMainPackage
 * throws.
 */
package com.android.absbase;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand. The application sets it in
 * attachBaseContext/onCreate, before any class that reads it in a static initialiser loads.
 */
public final class AppContext {

    private static Context context;

    private AppContext() {
    }

    public static void setContext(Context value) {
        // The application context is stored when there is one, so an activity passed in is not the
        // one kept.
        context = value.getApplicationContext() != null ? value.getApplicationContext() : value;
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getInstance() {
        return context;
    }

    /** The package name of the app itself. */
    public static String getMainPackage() {
        return context.getPackageName();
    }
}
