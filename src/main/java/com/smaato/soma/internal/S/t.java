/*
 * Sends one event to every registered listener on the main thread. Listeners sit in a synchronized
 * list, so other threads can add or clear them while events are sent.
 */
package com.smaato.soma.internal.S;

import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.X;
import com.smaato.soma.d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class t {

    private final List<X> S;

    private final Handler t_5 = new Handler(Looper.getMainLooper());

    public t() {
        S = Collections.synchronizedList(new ArrayList<X>());
    }

    public void t(X listener) {
        S.add(listener);
    }

    public void t() {
        S.clear();
    }

    public void t(final com.smaato.soma.J event, final d params) {
        t_5.post(new Runnable() {
            public void run() {
                // Looping over a synchronized list needs its lock; without it, a concurrent add or
                // clear could break the iteration.
                synchronized(S) {
                    for (X listener : S)
                        listener.t(event, params);
                }
            }
        });
    }
}
