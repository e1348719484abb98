/*
 * A static shortcut to AppState.isAdEnabled, so ads are off exactly while the billing countdown is
 * above 0.
 */
package com.syneno.app.config;

import com.syneno.app.AppState;

/**
 * The app-wide ad switch that every ad placement checks first: ads are on unless the user has
 * premium.
 */
public class AdSwitch {
    public static boolean isAdEnabled() {
        return AppState.instance.isAdEnabled();
    }
}
