// Stand-in for the maker's rate SDK settings: its debug logging is off.
package com.rate.core;

public final class AdSettings {
    private AdSettings() {
    }

    public static boolean isEnabled() {
        return false;
    }
}
