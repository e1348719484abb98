// Stand-in for the Smaato SOMA SDK (obfuscated build): the banner view. A load fills it with one plain
// house banner and reports the response to the listeners; a tap on it opens the landing page.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public class BaseView extends FrameLayout {
    private final com.smaato.soma.internal.S.t listeners = new com.smaato.soma.internal.S.t();
    private final AdSettings adSettings = new AdSettings();
    private n bannerStateListener;
    private boolean autoReloadEnabled = true;
    private boolean locationUpdateEnabled = true;

    public BaseView(Context context) {
        super(context);
    }

    public void t(X listener) {
        listeners.t(listener);
    }

    public void setBannerStateListener(n listener) {
        bannerStateListener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setAutoReloadEnabled(boolean enabled) {
        // The flag is only stored and nothing here reloads the banner, while the SDK refreshes it
        // periodically when auto reload is on.
        autoReloadEnabled = enabled;
    }

    public void setLocationUpdateEnabled(boolean enabled) {
        locationUpdateEnabled = enabled;
    }

    /** Loads a banner: medium rectangle 300x250 dp or default 320x50 dp. */
    public void n() {
        // No request is made and the load never fails: every call gives the same local banner and
        // a SUCCESS response, while the SDK fetches ads from its server.
        boolean rectangle = adSettings.getDimension() == AdDimension.MEDIUMRECTANGLE;
        float density = getResources().getDisplayMetrics().density;
        TextView banner = new TextView(getContext());
        banner.setText("House ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(0xFF3F51B5);
        banner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerStateListener != null) {
                    bannerStateListener.t(BaseView.this);
                }
            }
        });
        removeAllViews();
        addView(banner, new LayoutParams((int) ((rectangle ? 300 : 320) * density), (int) ((rectangle ? 250 : 50) * density)));
        listeners.t(null, new d(BannerStatus.SUCCESS, ErrorCode.NO_ERROR, "", AdType.DISPLAY, null));
    }

    /** Destroys the banner: no more events. */
    public void S() {
        listeners.t();
        bannerStateListener = null;
        removeAllViews();
    }
}
