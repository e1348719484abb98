/*
 * Manages one ad placement: checkShowLimit caps displays per placement per calendar day, loadAd
 * requests an ad through an AdLoader, and showAd displays the cached ad after several gates and
 * then updates counters in Prefs. The listener installed by loadAd clears the loading flag, runs
 * the caller's pending callback when the ad closes, and stamps AdFrequencyGate when the ad is
 * shown. showAd stores showCount + 1, so the persisted per-placement count is only right if
 * checkShowLimit ran earlier to refresh showCount.
 */
package com.syneno.ads;

import android.text.TextUtils;

import com.android.absbase.AppContext;
import com.android.absbase.ui.activity.SuggestActivity;
import com.android.absbase.utils.BuildUtils;
import com.android.absbase.utils.Callback;
import com.android.absbase.utils.DimenUtils;
import com.android.absbase.utils.Prefs;
import com.android.absbase.utils.TimeUtils;
import com.misadex.mediation.core.ads.AdDisplayBuilder;
import com.misadex.mediation.core.ads.AdManager;
import com.misadex.mediation.core.ads.AdRequest;
import com.misadex.mediation.core.ads.AdSdk;
import com.syneno.R;
import com.syneno.app.config.AdSwitch;

public class AdSlot {
    private static final String TAG = AdSlot.class.getName();
    /**
     * The Prefs keys append the placement name to these prefixes, so each placement keeps its own
     * count and last-show time. The methods use the same literals directly.
     */
    private final String showCountKey = "spkey_yasacekfn";
    private final String lastShowTimeKey = "spkey_jkenzjk3fd";
    private final AdLoader adLoader;
    private String placement;
    private String videoId;
    private int placementIndex;
    private int showCount;
    /**
     * Maximum number of shows per placement per calendar day, compared in checkShowLimit.
     */
    private int showLimit = 5;
    private final boolean debug;
    private boolean loading;
    private Callback pendingCallback;
    private String pendingSource;
    private boolean shown;
    private boolean enabled;

    public AdSlot(String placement, String videoId, int placementIndex) {
        this.debug = BuildUtils.isDebug() || AdSdk.isTestMode();
        this.loading = false;
        this.shown = false;
        this.enabled = true;
        this.placement = placement;
        this.videoId = videoId;
        this.placementIndex = placementIndex;
        this.adLoader = AdLoader.create(this.placement, this.videoId, this.placementIndex);
    }

    /**
     * typeCount is not read. A stored time of zero means never shown, a time from an earlier day
     * resets the persisted count to zero, and otherwise the persisted count is loaded. With the
     * limit of 5, a count of 5 from today returns false and logs "show_count_limit".
     */
    public boolean checkShowLimit(int typeCount) {
        Prefs prefs = Prefs.getInstance();
        long now = System.currentTimeMillis();
        long lastShowTime = prefs.getLong("spkey_jkenzjk3fd" + this.placement, 0L);
        if (0L == lastShowTime) {
            this.showCount = 0;
        } else if (!TimeUtils.isSameDay(now, lastShowTime)) {
            prefs.putInt("spkey_yasacekfn" + this.placement, 0);
            this.showCount = 0;
        } else {
            this.showCount = prefs.getInt("spkey_yasacekfn" + this.placement, 0);
        }

        if (this.showCount >= this.showLimit) {
            this.reportFailure("show_count_limit");
            return false;
        } else {
            return true;
        }
    }

    private void logDenied(int type) {
    }

    public void reportFailure(String error) {
        this.adLoader.logFailure(error);
    }

    public void reportStatus(String status) {
        this.adLoader.logStatus(status);
    }

    public void loadAd() {
        // Nothing is requested when ads are switched off globally or the loader already holds an
        // ad.
        if (AdSwitch.isAdEnabled() && !this.adLoader.hasAd()) {
            if (TextUtils.isEmpty(this.videoId)) {
                this.reportFailure("vid_isnull");
            } else if (!this.loading) {
                this.loading = true;
                final AdRequest adRequest = new AdRequest(this.videoId);
                adRequest.setTag(this.placement).withContext(AppContext.get());
                this.adLoader.setListener(new AdLoader.Listener() {
                    @Override
                    public void onLoaded(String error) {
                        AdSlot.this.loading = false;
                        super.onLoaded(error);
                    }

                    @Override
                    public void onLoadFailed(String error) {
                        AdSlot.this.loading = false;
                        super.onLoadFailed(error);
                    }

                    @Override
                    public void onClosed(String errCode) {
                        // shown is cleared first so that resetLoading below can actually reset the
                        // loader. The pending callback runs once and is then dropped.
                        AdSlot.this.shown = false;
                        if (null != AdSlot.this.pendingCallback) {
                            AdSlot.this.pendingCallback.run();
                            AdSlot.this.pendingCallback = null;
                        }

                        AdSlot.this.logDenied(Prefs.getInstance().getInt("spkey_fjlaskfjlasf"));
                        AdSlot.this.resetLoading();
                        super.onClosed(errCode);
                    }

                    @Override
                    public void onShown(String errCode) {
                        super.onShown(errCode);
                        // Stamping the shared gate makes every other slot wait out the interval
                        // too.
                        AdFrequencyGate.getInstance().recordShow(AdSlot.this.placementIndex, AdSlot.this.videoId, AdSlot.this.placement);
                    }
                });
                this.adLoader.load(adRequest);
            }
        }
    }

    public boolean showAd(Callback callback, String type) {
        if (!AdSwitch.isAdEnabled()) {
            return false;
        } else {
            boolean result = false;
            long delta;
            Prefs prefs = Prefs.getInstance();
            long now = System.currentTimeMillis();
            // This key has no placement suffix, so the one-minute spacing below applies across all
            // AdSlot instances.
            long lastShowTime = prefs.getLong("spkey_jfleadsapt", 0L);
            delta = now - lastShowTime;
            // 60000 * 1 ms is one minute. For example, a show at 10:00:00 blocks showAd on every
            // slot until 10:01:00.
            if (delta < 60000L * (long)1) {
                this.reportStatus("show_time_interval_limit");
                return false;
            } else if (!this.adLoader.hasAd()) {
                this.reportStatus("no_has_ad");
                return false;
            } else {
                String[] reason = new String[1];
                if (!AdFrequencyGate.getInstance().canShow(this.placementIndex, this.placement, "", reason)) {
                    this.reportStatus("noneedshow:" + reason[0]);
                    return false;
                } else {
                    // The loader's key is checked against the manager's cache a second time before
                    // the ad object is fetched.
                    String videoId = this.adLoader.getAdKey();
                    if (!AdManager.getInstance().hasAd(videoId)) {
                        this.reportStatus("no_has_ad");
                        return false;
                    } else {
                        Object ad = AdManager.getInstance().getAd(videoId);
                        if (ad == null) {
                            return false;
                        }
                        // The callback is stored before display so onClosed can run it. If display
                        // fails, it is cleared again, and the false result lets the caller run its
                        // own fallback.
                        this.pendingCallback = callback;
                        this.pendingSource = type;
                        result = (new AdDisplayBuilder(AppContext.get(), SuggestActivity.class)).setCancelable(false).setAdKey(videoId).setShowCloseButton(true).setLayout(R.layout.sc_layout_style_inapp).setIconSize(DimenUtils.dpToPx(200.0F)).setDefaultIcon(R.drawable.album_icon_default).show(ad);
                        if (!result) {
                            this.pendingCallback = null;
                            this.pendingSource = null;
                        } else {
                            this.shown = true;
                            // These are the per-placement count and time that checkShowLimit reads
                            // back.
                            prefs.putInt("spkey_yasacekfn" + this.placement, this.showCount + 1);
                            prefs.putLong("spkey_jkenzjk3fd" + this.placement, now);
                            // daily show counter across all slots
                            int dailyShows = prefs.getInt("spkey_fjlaskfjlasf");
                            // The cross-slot daily counter continues if the previous show was on
                            // the same day and otherwise restarts at 1. A lastShowTime of 0 (never
                            // shown) falls on a different day, so it starts at 1.
                            if (TimeUtils.isSameDay(lastShowTime, now)) {
                                prefs.putInt("spkey_fjlaskfjlasf", dailyShows + 1);
                            } else {
                                prefs.putInt("spkey_fjlaskfjlasf", 1);
                            }
                            prefs.putLong("spkey_jfleadsapt", now);
                        }
                        return result;
                    }
                }
            }
        }
    }

    /**
     * While an ad is on screen this does nothing, so the loader is never reset under a displayed
     * ad.
     */
    public void resetLoading() {
        if (!this.shown) {
            this.loading = false;
            this.adLoader.reset();
        }

    }
}
