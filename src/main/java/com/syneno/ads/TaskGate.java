/*
 * Ties one pending action to AdSlot.showAd. intercept stores the action, then asks the slot to
 * show its ad with a close callback, and that callback runs whatever action is still pending.
 * release clears the action and resets the slot's loading.
 */
package com.syneno.ads;

import com.android.absbase.utils.Callback;
import com.android.absbase.utils.PriorityRunnable;

/**
 * Holds an action back behind the slot's full-screen ad: the action runs when the ad closes. When
 * no ad shows, the action is not held and the caller runs it.
 */
public class TaskGate {
    private final AdSlot slot;
    private PriorityRunnable pending;

    public TaskGate(AdSlot slot) {
        this.slot = slot;
    }

    /** True when the ad shows and holds the action back; the type is the ad's show type. */
    public boolean intercept(final PriorityRunnable action, String type) {
        // Stored before showAd, so the callback finds it even if it fires before showAd returns; a
        // later intercept replaces an earlier action.
        pending = action;
        boolean shown = slot.showAd(new Callback() {
            @Override
            public void run() {
                // Read and cleared before running, so one intercept runs its action at most once
                // even if the callback fires again.
                PriorityRunnable held = pending;
                pending = null;
                if (held != null) {
                    held.execute();
                }
            }
        }, type);
        if (!shown) {
            // No ad means no callback will come, so nothing may stay held.
            pending = null;
        }
        return shown;
    }

    /** Drops a held action, so it no longer runs when the ad closes. */
    public void release() {
        pending = null;
        slot.resetLoading();
    }
}
