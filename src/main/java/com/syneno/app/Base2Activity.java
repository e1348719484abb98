/*
 * Reports each resume of a screen as a "page_show" event carrying the concrete class's simple
 * name, unless a subclass returns false from shouldTrack. getHandler creates one main-looper
 * Handler per activity on first use. The ad check defers to AppState.
 */
package com.syneno.app;

import android.os.Handler;
import android.os.Looper;

import com.android.absbase.ui.BaseActivity;
import com.calsario.StatisticsReporter;

/**
 * The base of the app's screens. Each time a screen comes to the front it is reported to the usage
 * statistics, unless it says otherwise (shouldTrack). Subclasses also say whether they may show an
 * ad (shouldShowAd), and share one main-thread handler.
 */
public abstract class Base2Activity extends BaseActivity {

    private Handler handler;

    public Handler getHandler() {
        if (handler == null) {
            // Built on first use; it is tied to the main looper whatever thread asks, so posted
            // work runs on the UI thread.
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldTrack()) {
            // For a subclass named GalleryActivity, the page value is "GalleryActivity".
            StatisticsReporter.INSTANCE.trackEvent("page_show", "page", getClass().getSimpleName());
        }
    }

    protected boolean shouldTrack() {
        return true;
    }

    /** Ads are for users without premium. */
    protected boolean shouldShowAd() {
        return AppState.instance.isAdEnabled();
    }
}
