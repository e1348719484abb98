/*
 * A thin wrapper over one private SharedPreferences file. Each counter is an int under its own
 * key, read with a default of 0 and written whole with apply, so callers count by reading, adding
 * and writing back. prefs() looks the file up through AppContext on every call. getAppDir only
 * builds a path under the public Pictures folder and creates nothing.
 */
package com.syneno.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.android.absbase.AppContext;

import java.io.File;

/**
 * The app's usage counters (launches, saved collages, shares and the rest the rate prompt reads)
 * and the folder its pictures are saved in.
 */
public final class StoragePaths {

    private static final String KEY_LAUNCH = "launch_count";
    private static final String KEY_SAVED = "saved_count";
    private static final String KEY_SHARE = "share_count";
    private static final String KEY_TAKE = "take_count";
    private static final String KEY_SHOWN = "rate_shown_count";
    private static final String KEY_PENDING = "pending";

    private StoragePaths() {
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("storage_counters", Context.MODE_PRIVATE);
    }

    private static void putInt(String key, int value) {
        // apply writes to disk in the background, but a read in the same process straight after
        // already sees the new value.
        prefs().edit().putInt(key, value).apply();
    }

    /** The folder saved collages go to; the gallery tells its own pictures by it. */
    public static String getAppDir() {
        // Only the path is built; nothing here checks that the folder exists or makes it.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Collage").getAbsolutePath();
    }

    /** How many times the app was opened (the splash screen counts each start). */
    public static int readLaunchCount() {
        // Returns 0 until a count has first been written.
        return prefs().getInt(KEY_LAUNCH, 0);
    }

    public static void writeLaunchCount(int count) {
        putInt(KEY_LAUNCH, count);
    }

    /** How many collages were saved. */
    public static int getSavedCount() {
        return prefs().getInt(KEY_SAVED, 0);
    }

    public static void setSavedCount(int count) {
        putInt(KEY_SAVED, count);
    }

    public static int getShareCount() {
        return prefs().getInt(KEY_SHARE, 0);
    }

    public static void setShareCount(int count) {
        putInt(KEY_SHARE, count);
    }

    public static int takeCount() {
        return prefs().getInt(KEY_TAKE, 0);
    }

    /** How many times the rate prompt was shown. */
    public static int shownCount() {
        return prefs().getInt(KEY_SHOWN, 0);
    }

    /** Set when a save with photos or videos starts, so the gallery picks the new file up. */
    public static void setPending(boolean pending) {
        // Stored with apply like the counters, so a read straight after sees the new flag.
        prefs().edit().putBoolean(KEY_PENDING, pending).apply();
    }
}
