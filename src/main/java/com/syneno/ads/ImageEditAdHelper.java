/*
 * Wraps an AdSlot for the "image_edit" placement so the editing flow can preload an ad and show it
 * when editing completes. When no ad is displayed, the caller's callback runs directly.
 */
package com.syneno.ads;

import android.text.TextUtils;

import com.android.absbase.utils.Callback;

public class ImageEditAdHelper {
    private static final String TAG = ImageEditAdHelper.class.getName();
    private final AdSlot adSlot;

    public ImageEditAdHelper() {
        adSlot = new AdSlot("image_edit", "ad8", 0);
    }

    /**
     * Only checks the daily limit and starts loading; nothing is displayed here.
     */
    public void tryShow() {
        if (adSlot.checkShowLimit(0)) {
            adSlot.loadAd();
        }
    }

    public boolean tryShowComplete(Callback dest) {
        return adSlot.showAd(dest, "editcomplete");
    }

    public void resetSlot() {
        adSlot.resetLoading();
    }

    /**
     * If showAd returns false, dest runs at once; if it returns true, AdSlot keeps dest and runs
     * it when the ad closes. onEvent fires only when a non-empty flag key and values are given, so
     * showSave triggers it and showDefault does not.
     */
    public void showOrFallback(int whichToShow, Callback dest, String flagKey, String... values) {
        if (!TextUtils.isEmpty(flagKey) && values != null) {
            onEvent(whichToShow);
        }

        if (!tryShowComplete(dest) && null != dest) {
            dest.run();
        }
    }

    public void onEvent(int whichToShow) {
    }

    public void showSave(Callback dest, String value) {
        showOrFallback(1, dest, "save", new String[]{"where", value});
    }

    public void showDefault(Callback dest) {
        showOrFallback(2, dest, "");
    }
}
