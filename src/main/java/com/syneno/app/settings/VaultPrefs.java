/*
 * Keeps the vault's four values in the "vault_settings" preferences file, fetched through
 * AppContext on every call and written with apply. Each getter supplies its own default. A fresh
 * install therefore reads as locked, not dirty and needing no PIN reset. Every setter writes even
 * when the value is unchanged.
 */
package com.syneno.app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.absbase.AppContext;

/**
 * The secret vault's settings: its 4-digit PIN (kept as typed; empty until one is set), whether it
 * is unlocked, whether its list must be read again, and whether the PIN must be set anew.
 */
public final class VaultPrefs {

    private static final String KEY_PASSWORD = "vault_password";
    private static final String KEY_UNLOCKED = "vault_unlocked";
    private static final String KEY_DIRTY = "vault_dirty";
    private static final String KEY_RESET = "vault_password_reset";

    private VaultPrefs() {
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("vault_settings", Context.MODE_PRIVATE);
    }

    public static String getVaultPassword() {
        return prefs().getString(KEY_PASSWORD, "");
    }

    public static void setVaultPassword(String password) {
        prefs().edit().putString(KEY_PASSWORD, password).apply();
    }

    public static boolean isVaultUnlocked() {
        // False by default, so the vault stays locked until something writes true.
        return prefs().getBoolean(KEY_UNLOCKED, false);
    }

    public static void setVaultUnlocked(boolean unlocked) {
        prefs().edit().putBoolean(KEY_UNLOCKED, unlocked).apply();
    }

    /** True when the vault's content changed (a photo was hidden elsewhere) and must be read again. */
    public static boolean isVaultDirty() {
        return prefs().getBoolean(KEY_DIRTY, false);
    }

    public static void setVaultDirty(boolean dirty) {
        // Written with apply, so an isVaultDirty call right after already sees the new value.
        prefs().edit().putBoolean(KEY_DIRTY, dirty).apply();
    }

    public static boolean needsPasswordReset() {
        // False until something writes true, so a fresh install is not asked to set the PIN anew.
        return prefs().getBoolean(KEY_RESET, false);
    }

    public static void setNeedsPasswordReset(boolean reset) {
        prefs().edit().putBoolean(KEY_RESET, reset).apply();
    }
}
