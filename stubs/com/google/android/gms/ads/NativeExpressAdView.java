// Stand-in for AdMob's NativeExpressAdView: a ready-made ad view of a fixed size.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stays an empty frame here; AdMob's view draws the ad it loads.
 */
public class NativeExpressAdView extends FrameLayout {
    private final AdSize adSize;

    public NativeExpressAdView(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
