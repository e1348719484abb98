package com.syneno.app;

import android.os.Handler;
import android.os.Looper;

import com.android.absbase.ui.BaseActivity;

/**
 * The base of the app's screens. Subclasses say whether the screen is counted in the usage
 * statistics (shouldTrack) and whether it may show an ad (shouldShowAd), and use one main-thread
 * handler.
 */
public abstract class Base2Activity extends BaseActivity {

    private Handler handler;

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    protected boolean shouldTrack() {
        return true;
    }

    /** Ads are for users without premium. */
    protected boolean shouldShowAd() {
        return AppState.instance.isAdEnabled();
    }
}
