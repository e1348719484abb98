/*
 * Process-wide gate that keeps ads at least an interval apart. recordShow stamps the current time
 * whenever an ad is displayed, and canShow refuses any check made before intervalMillis has passed
 * since that stamp, reporting "in_interval" through the caller's reason array. The single instance
 * is created by init, which also registers an empty id array with the tracker, or lazily by
 * getInstance on first use.
 */
package com.syneno.ads;

import com.android.absbase.utils.BuildUtils;
import com.misadex.mediation.core.ads.AdManager;
import com.misadex.mediation.core.ads.AdSdk;
import com.misadex.mediation.core.ads.AdTracker;

public class AdFrequencyGate {
    private static volatile AdFrequencyGate instance;
    private static final int[] EMPTY_IDS = new int[0];
    private final boolean enabled;
    private long lastShownTime;
    private long intervalMillis;

    public static void init() {
        AdTracker.getInstance().register(EMPTY_IDS);
        instance = new AdFrequencyGate();
    }

    public static AdFrequencyGate getInstance() {
        if (instance == null) {
            init();
        }

        return instance;
    }

    private AdFrequencyGate() {
        this.lastShownTime = 0L;
        // 300000 ms is five minutes, the minimum gap canShow enforces between any two shows.
        this.intervalMillis = 300000L;
        this.enabled = BuildUtils.isDebug() || AdSdk.isTestMode();
    }

    public boolean isEnabled() {
        return AdSdk.getInstance().isEnabled();
    }

    public synchronized void recordShow(int placementId, String videoId, String type) {
        this.lastShownTime = System.currentTimeMillis();
    }

    public boolean canShow(int placementId, String type, String videoId, String[] reason) {
        AdManager.logCheck(Integer.valueOf(placementId), "", type, videoId);
        long now = System.currentTimeMillis();
        // With lastShownTime still at its initial 0, elapsed is the whole epoch time, so the first
        // check after startup passes. For example, a show recorded at 1,000,000 ms blocks every
        // check until 1,300,000 ms.
        long elapsed = now - this.lastShownTime;
        if (elapsed < this.intervalMillis) {
            // reason acts as an out-parameter, and a null or empty array simply skips the report.
            if (reason != null && reason.length > 0) {
                reason[0] = "in_interval";
            }

            return false;
        } else {
            return true;
        }
    }
}
