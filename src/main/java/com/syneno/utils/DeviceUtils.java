package com.syneno.utils;

import android.os.Build;

public class DeviceUtils {
    /**
     * @return true if the device is Samsung.
     */
    public static boolean isSamsung() {
        // An exact, case-insensitive match on the brand.
        return "samsung".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isHuawei() {
        // A substring match, so any brand containing "huawei" counts.
        return Build.BRAND.toLowerCase().contains("huawei");
    }

    public static boolean isAndroidLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21; // 21 = Build.VERSION_CODES.LOLLIPOP
    }

    /**
     * @return true for Huawei MT7 and Samsung SM-G930P models.
     */
    public static boolean isKnownBuggyDevice() {
        // The Huawei model check ignores case, but the Samsung check below is case-sensitive.
        boolean isHuawei = isHuawei() && Build.MODEL.toLowerCase().contains("mt7");
        boolean isSamsung = isSamsung() && Build.MODEL.contains("SM-G930P");
        return isHuawei || isSamsung;
    }
}
