// Stand-in for the Smaato SOMA SDK (obfuscated build): the interstitial. A load is filled at once; a
// show reports the impression and then the close, since this stand-in draws nothing.
package com.smaato.soma.interstitial;

import android.content.Context;

import com.smaato.soma.AdSettings;

public class Interstitial {
    private final Context context;
    private final AdSettings adSettings = new AdSettings();
    private final com.smaato.soma.internal.S.S events = new com.smaato.soma.internal.S.S();
    private boolean locationUpdateEnabled = true;
    private boolean ready;

    public Interstitial(Context context) {
        this.context = context;
    }

    public void t(S listener) {
        events.t(listener);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setLocationUpdateEnabled(boolean enabled) {
        locationUpdateEnabled = enabled;
    }

    /** Loads. */
    public void n() {
        // Nothing is fetched and the load never fails; J then draws nothing, while the SDK shows a
        // full-screen ad.
        ready = true;
        events.S();
    }

    /** Whether a loaded interstitial waits to be shown. */
    public boolean S() {
        return ready;
    }

    /** Shows. */
    public void J() {
        if (!ready) {
            throw new IllegalStateException("interstitial not loaded");
        }
        ready = false;
        events.J();
        events.z();
    }

    /** Destroys: no more events. */
    public void t() {
        ready = false;
        events.t((S) null);
    }
}
