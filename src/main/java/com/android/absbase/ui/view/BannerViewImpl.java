/*
 * Extends the Smaato BaseView only to store one listener object, which other code sets and reads.
 * BannerListener joins the two SDK interfaces X and n into a single type.
 */
package com.android.absbase.ui.view;

import android.content.Context;

import com.smaato.soma.BaseView;
import com.smaato.soma.X;
import com.smaato.soma.n;

/**
 * The Smaato banner view, holding the one listener that hears both its responses and its landing
 * page (click) events.
 */
public class BannerViewImpl extends BaseView {
    private BannerListener bannerAdListenerInterface;

    public BannerViewImpl(Context context) {
        super(context);
    }

    public void setBannerAdListenerInterface(BannerListener listener) {
        bannerAdListenerInterface = listener;
    }

    public BannerListener getBannerAdListenerInterface() {
        return bannerAdListenerInterface;
    }

    public interface BannerListener extends X, n {
    }
}
