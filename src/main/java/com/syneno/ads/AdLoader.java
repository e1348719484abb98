/*
 * Wraps one placement's loads through AdManager: load passes the loader itself as the SDK
 * callback, onAdLoaded records the key, and hasAd asks AdManager about that key. Every SDK event
 * is dropped once destroy has run. Otherwise each event goes to the single listener given to
 * setListener. Failures are logged under the stat name before they are forwarded. Listener maps
 * the SDK's callback names onto onLoaded-style hooks.
 */
package com.syneno.ads;

import android.util.Log;

import com.android.absbase.AppContext;
import com.misadex.mediation.core.ads.AdManager;
import com.misadex.mediation.core.ads.AdRequest;

/**
 * Loads the ads of one placement through the ad SDK and passes the SDK's events on to one listener.
 * The loaded ad stays in AdManager under its key (getAdKey) until it is released; reset lets the
 * loader load another.
 */
public class AdLoader implements com.misadex.mediation.core.ads.AdListener {
    private static final String TAG = "AdLoader";
    protected final String placement;
    protected final String unitId;
    protected final String statName;
    /**
     * Key of the last loaded ad, set in onAdLoaded; null before the first load, after reset and
     * after destroy.
     */
    private String adKey;
    private AdListener listener;
    /**
     * Set only by destroy and never cleared, so a destroyed loader stays inert for good.
     */
    private boolean destroyed;

    protected AdLoader(String placement, String unitId, String statName) {
        this.placement = placement;
        this.unitId = unitId;
        this.statName = statName;
    }

    /** The index is the placement's slot number, which the SDK does not use. */
    public static AdLoader create(String placement, String unitId, int index) {
        // The stat name is the placement itself, so create("home", ...) logs failures as "home:
        // fail:...".
        return new AdLoader(placement, unitId, placement);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads with a request for this placement's unit. */
    public void load() {
        // The request is tagged with the placement and carries the context held by AppContext.
        load(new AdRequest(unitId).setTag(placement).withContext(AppContext.get()));
    }

    /** A destroyed loader loads nothing. */
    public void load(AdRequest request) {
        if (!destroyed) {
            // This loader is the callback, so the results come back through onAdLoaded and
            // onAdFailed below.
            AdManager.getInstance().load(request, this);
        }
    }

    /** True while the last loaded ad is still held by the SDK, i.e. not released. */
    public boolean hasAd() {
        // The key is checked first: without a key there is no ad to ask AdManager about.
        return adKey != null && AdManager.getInstance().hasAd(adKey);
    }

    public String getAdKey() {
        return adKey;
    }

    /** Forgets the loaded ad, so hasAd is false until the next load. */
    public void reset() {
        // Only the key is dropped here; unlike destroy, nothing is released in AdManager.
        adKey = null;
    }

    /** Releases the loaded ad; the SDK's later events are dropped. */
    public void destroy() {
        destroyed = true;
        // The flag is set before the release, so any event that arrives during or after it is
        // ignored.
        AdManager.getInstance().releaseAd(adKey);
        adKey = null;
    }

    public void logFailure(String error) {
        logEvent(statName, "fail:" + error);
    }

    public void logStatus(String status) {
        logEvent(statName, status);
    }

    public static void logEvent(String placement, String event) {
        // logEvent("home", "fail:timeout") writes "home: fail:timeout" at debug level under the
        // AdLoader tag.
        Log.d(TAG, placement + ": " + event);
    }

    @Override
    public void onAdLoaded(String key) {
        // A late result after destroy neither sets a new key nor reaches the listener.
        if (destroyed) {
            return;
        }
        // The key is stored before the listener runs, so hasAd and getAdKey already answer for
        // this ad inside the listener's onAdLoaded.
        adKey = key;
        if (listener != null) {
            listener.onAdLoaded(key);
        }
    }

    @Override
    public void onAdFailed(String error) {
        if (destroyed) {
            return;
        }
        // Logged even when no listener is set; FlowAdLoader's override adds its stat params.
        logFailure(error);
        if (listener != null) {
            listener.onAdFailed(error);
        }
    }

    @Override
    public void onAdShown(String key) {
        // Shown and closed events are forwarded without logging.
        if (!destroyed && listener != null) {
            listener.onAdShown(key);
        }
    }

    @Override
    public void onAdClosed(String key) {
        if (!destroyed && listener != null) {
            listener.onAdClosed(key);
        }
    }

    /** The SDK's load events: loaded, failed, shown, closed. */
    public interface AdListener extends com.misadex.mediation.core.ads.AdListener {
    }

    /**
     * The same events under the names AdSlot extends (each subclass calls through to super).
     */
    public static class Listener implements AdListener {
        /**
         * Empty hooks, so a subclass overrides only the ones it needs.
         */
        public void onLoaded(String key) {
        }

        public void onLoadFailed(String error) {
        }

        public void onShown(String key) {
        }

        public void onClosed(String key) {
        }

        @Override
        public void onAdLoaded(String key) {
            // Each SDK callback calls exactly one hook, so overriding onAdLoaded itself would
            // bypass onLoaded.
            onLoaded(key);
        }

        @Override
        public void onAdFailed(String error) {
            onLoadFailed(error);
        }

        @Override
        public void onAdShown(String key) {
            onShown(key);
        }

        @Override
        public void onAdClosed(String key) {
            onClosed(key);
        }
    }
}
