/*
 * t(ad) registers the target ad, and each trigger posts a Runnable to a handler on the main
 * looper. The Runnable reads the ad when it runs, not when it is posted. Triggers fired before
 * registration, or after the ad is reset to null, do nothing.
 */
package com.smaato.soma.internal.S;

import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.video.t_2;

/**
 * Posts interstitial events to the registered ad on the main thread.
 */
public class S {

    /**
     * Bound to the main looper so callbacks run on the UI thread whatever thread calls a trigger.
     */
    protected final Handler t = new Handler(Looper.getMainLooper());

    /**
     * Target ad, replaced by t(ad) and read by the video subclass as well; null until registered.
     */
    protected com.smaato.soma.interstitial.S S;

    public void t(com.smaato.soma.interstitial.S interstitialAd) {
        this.S = interstitialAd;
    }

    public com.smaato.soma.interstitial.S t() {
        return S;
    }

    public void S() {
        t.post(new Runnable() {
            @Override
            public void run() {
                if (S != null) S.X();
            }
        });
    }

    public void J() {
        t.post(new Runnable() {
            @Override
            public void run() {
                if (S != null) S.S();
            }
        });
    }

    public void X() {
        t.post(new Runnable() {
            @Override
            public void run() {
                if (S != null) S.z();
            }
        });
    }

    public void z() {
        t.post(new Runnable() {
            @Override
            public void run() {
                if (S != null) S.t();
            }
        });
    }

    public void v() {
        t.post(new Runnable() {
            @Override
            public void run() {
                if (S != null) S.J();
            }
        });
    }

    /**
     * Picks the callback by the ad's runtime class: interstitial.t and video t_2 each get v(), and
     * any other ad gets nothing.
     */
    public void Y() {
        t.post(new Runnable() {
            @Override
            public void run() {
                if (S != null) {
                    if (S instanceof com.smaato.soma.interstitial.t) ((com.smaato.soma.interstitial.t) S).v();
                    else if (S instanceof t_2) ((t_2) S).v();
                }
            }
        });
    }
}
