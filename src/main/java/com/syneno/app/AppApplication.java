/*
 * Sets the static instance and AppContext in attachBaseContext, which runs before onCreate, then
 * starts billing in onCreate. The bitmap field is a single process-wide slot. set replaces the
 * previous picture, and clear drops the reference so it can be collected.
 */
package com.syneno.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.absbase.AppContext;
import com.galtevik.scanner.function.billing.BillingManager;

/**
 * The application. It hands itself to the context holder before anything else runs, since view
 * classes read that context in their static fields. It also carries the picture the collage editor
 * just saved over to the share screen.
 */
public class AppApplication extends Application {

    private static AppApplication instance;

    private Bitmap cachedBitmap;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        // Done here rather than in onCreate, so code that runs during startup already finds a
        // context.
        AppContext.setContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after AppContext is set, so billing code can reach the context.
        BillingManager.INSTANCE.setUpBilling();
    }

    public Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    public void setCachedBitmap(Bitmap bitmap) {
        cachedBitmap = bitmap;
    }

    public void clearCachedBitmap() {
        cachedBitmap = null;
    }
}
