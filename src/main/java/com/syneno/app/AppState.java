/*
 * Answers app-wide questions from three stores. The launch count comes from StoragePaths, premium
 * from the billing countdown in BillingPrefs, and the rest from the "app_state" preferences file
 * fetched through AppContext on each call. Writes use apply: the value is visible at once and
 * reaches disk later. isAdEnabled, and with it AdSwitch and Base2Activity.shouldShowAd, is simply
 * the negation of isVip.
 */
package com.syneno.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.absbase.AppContext;
import com.syneno.app.settings.BillingPrefs;
import com.syneno.storage.StoragePaths;

/**
 * The app-wide state the screens consult: the launch count, whether the user has premium (and so
 * sees no ads), the secret vault's visibility, and the retain offer's settings.
 */
public final class AppState {

    public static final AppState instance = new AppState();

    private static final String KEY_VAULT_HIDDEN = "secret_vault_hidden";
    private static final String KEY_VAULT_CHANGED = "secret_vault_changed";
    private static final String KEY_PANEL_PINNED = "select_panel_pinned";
    private static final String KEY_TRY_STYLE = "retain_try_button_style";
    private static final String KEY_RETAIN_STYLE = "retain_style";
    private static final String KEY_RETAIN_START = "retain_start_time";

    private AppState() {
    }

    /** Opens the state store, so it is read from disk while the first screen is laid out. */
    public void init() {
        // The returned store is not kept; what matters is that the first getSharedPreferences call
        // starts reading the file.
        prefs();
    }

    private SharedPreferences prefs() {
        // Android caches one SharedPreferences per file name, so every call after the first
        // returns the same object.
        return AppContext.get().getSharedPreferences("app_state", Context.MODE_PRIVATE);
    }

    /** The launches counted so far, this one included once the splash screen has counted it. */
    public int getLaunchCount() {
        return StoragePaths.readLaunchCount();
    }

    /** Premium: billing keeps a countdown above 0 while the user has it. */
    public boolean isVip() {
        // A countdown of 0, the default when billing never wrote one, means no premium, and so
        // does any negative value.
        return BillingPrefs.getCountdown() > 0;
    }

    public boolean isAdEnabled() {
        return !isVip();
    }

    public boolean isSecretVaultHidden() {
        return prefs().getBoolean(KEY_VAULT_HIDDEN, false);
    }

    /** Hiding or showing the vault tab also marks the change for the gallery to apply. */
    public void setSecretVaultHidden(boolean hidden) {
        // Only a real change writes: calling setSecretVaultHidden(false) while the vault is shown
        // leaves the change mark as it was.
        if (hidden != isSecretVaultHidden()) {
            // Both keys go in one edit, so a reader never sees the new visibility without the
            // change mark.
            prefs().edit().putBoolean(KEY_VAULT_HIDDEN, hidden).putBoolean(KEY_VAULT_CHANGED, true).apply();
        }
    }

    public boolean isSecretVaultChanged() {
        return prefs().getBoolean(KEY_VAULT_CHANGED, false);
    }

    public void setSecretVaultChanged(boolean changed) {
        // Written unconditionally, unlike setSecretVaultHidden.
        prefs().edit().putBoolean(KEY_VAULT_CHANGED, changed).apply();
    }

    /** Whether the gallery's selection panel stays put while the pages are swiped. */
    public boolean isSelectPanelPinned() {
        return prefs().getBoolean(KEY_PANEL_PINNED, false);
    }

    public int getTryButtonStyle() {
        // Style 1 until the key is written; nothing in this class writes it.
        return prefs().getInt(KEY_TRY_STYLE, 1);
    }

    public int getRetainStyle() {
        return prefs().getInt(KEY_RETAIN_STYLE, 1);
    }

    /** When the retain offer's 24 hours started; 0 when it never did. */
    public long getRetainStartTime() {
        return prefs().getLong(KEY_RETAIN_START, 0L);
    }

    public void setRetainStartTime(long time) {
        // Storing 0 makes getRetainStartTime report the offer as never started.
        prefs().edit().putLong(KEY_RETAIN_START, time).apply();
    }
}
