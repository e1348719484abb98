/*
 * Eagerly created singleton that wraps one AdSlot for the "exitpage" placement, with an empty
 * video id and index zero, and forwards loading, status reporting and display to it. Because the
 * id is empty, AdSlot.loadAd reports "vid_isnull" instead of requesting an ad whenever ads are
 * enabled and none is held.
 */
package com.syneno.ads;

import com.android.absbase.utils.Callback;

public class ExitAdHolder {
    private static final String TAG = ExitAdHolder.class.getName();
    private static ExitAdHolder instance = new ExitAdHolder();
    private String placement;
    private String videoId;
    private int position;
    private final AdSlot adSlot;

    public static ExitAdHolder getInstance() {
        return instance;
    }

    private ExitAdHolder() {
        this.placement = "exitpage";
        this.videoId = "";
        this.position = 0;
        this.adSlot = new AdSlot(this.placement, this.videoId, this.position);
    }

    public void loadIfAllowed() {
        // Loading starts only while today's show count for this placement is under the slot's
        // limit.
        if (this.adSlot.checkShowLimit(0)) {
            this.adSlot.loadAd();
        }
    }

    public void reportFailure(String reason) {
        this.adSlot.reportFailure(reason);
    }

    public void reportSuccess(String status) {
        this.adSlot.reportStatus(status);
    }

    /**
     * The placement argument becomes the show source type inside AdSlot.
     */
    public boolean showAd(Callback callback, String placement) {
        return this.adSlot.showAd(callback, placement);
    }
}
