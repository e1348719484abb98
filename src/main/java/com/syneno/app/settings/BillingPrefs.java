/*
 * Reads and writes three values in the "billing_settings" preferences file, fetched through
 * AppContext on each call. Unset values read as 0, so a fresh install has display mode 0, group 0
 * and no premium. Writes use apply: a read right after sees the new value, while the disk write
 * happens later.
 */
package com.syneno.app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.absbase.AppContext;

/**
 * What the billing side keeps: how the premium screen is laid out (display mode), the user's A/B
 * group (0 until drawn) and the premium countdown, which is above 0 only while the user has
 * premium. Nothing here grants premium: only billing writes the countdown.
 */
public final class BillingPrefs {

    private static final String KEY_DISPLAY_MODE = "display_mode";
    private static final String KEY_USER_GROUP = "user_group";
    private static final String KEY_COUNTDOWN = "countdown";

    private BillingPrefs() {
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("billing_settings", Context.MODE_PRIVATE);
    }

    public static int getDisplayMode() {
        return prefs().getInt(KEY_DISPLAY_MODE, 0);
    }

    public static void setDisplayMode(int mode) {
        prefs().edit().putInt(KEY_DISPLAY_MODE, mode).apply();
    }

    public static int getUserGroup() {
        return prefs().getInt(KEY_USER_GROUP, 0);
    }

    public static void setUserGroup(int group) {
        prefs().edit().putInt(KEY_USER_GROUP, group).apply();
    }

    public static long getCountdown() {
        // AppState.isVip tests this for being above 0, so a countdown of 5 means premium, and 0 or
        // -1 means none.
        return prefs().getLong(KEY_COUNTDOWN, 0L);
    }

    public static void setCountdown(long countdown) {
        prefs().edit().putLong(KEY_COUNTDOWN, countdown).apply();
    }
}
