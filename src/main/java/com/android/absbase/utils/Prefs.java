/*
 * A lazily created singleton whose getters and setters all use the default SharedPreferences of
 * the context that AppContext holds at each call. getDefault returns the same instance.
 */
package com.android.absbase.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.absbase.AppContext;

/** The app's default SharedPreferences; every put is applied at once. */
public final class Prefs {

    private static Prefs instance;

    private Prefs() {
    }

    /** Looked up on each call: the application context may be replaced (as between tests). */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get());
    }

    /**
     * Synchronized so that two threads racing on the first call still get one instance.
     */
    public static synchronized Prefs getInstance() {
        if (instance == null) {
            instance = new Prefs();
        }
        return instance;
    }

    public static Prefs getDefault() {
        return getInstance();
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void putLong(String key, long value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the value and the caller is not blocked.
        prefs().edit().putLong(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key reads as 0.
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
