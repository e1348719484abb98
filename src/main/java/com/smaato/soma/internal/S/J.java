/*
 * Adds video callbacks to the interstitial dispatcher, reusing its main-thread handler t and
 * stored ad S. Each trigger posts a task that casts the ad only when the task runs, so it sees
 * whatever ad is registered at that moment.
 */
package com.smaato.soma.internal.S;

/**
 * Posts video events to the ad's video listener on the main thread.
 */
public class J extends S {

    /**
     * Returns the stored ad as a com.smaato.soma.video.J, or null when it is unset or of another
     * type.
     */
    public com.smaato.soma.video.J n() {
        return (S instanceof com.smaato.soma.video.J ? (com.smaato.soma.video.J) S : null);
    }

    /**
     * Same type test for com.smaato.soma.video.S, which the posted tasks use, so a non-video ad
     * turns every video event into a no-op.
     */
    private com.smaato.soma.video.S e() {
        return (S instanceof com.smaato.soma.video.S ? (com.smaato.soma.video.S) S : null);
    }

    public void V() {
        t.post(new Runnable() {
            @Override
            public void run() {
                if (e() != null) e().v();
            }
        });
    }

    public void y() {
        t.post(new Runnable() {
            @Override
            public void run() {
                if (e() != null) e().Y();
            }
        });
    }

    public void h() {
        t.post(new Runnable() {
            @Override
            public void run() {
                if (e() != null) e().n();
            }
        });
    }

    public void W() {
        t.post(new Runnable() {
            @Override
            public void run() {
                if (e() != null) e().V();
            }
        });
    }

    public void i() {
        t.post(new Runnable() {
            @Override
            public void run() {
                if (e() != null) e().y();
            }
        });
    }
}
