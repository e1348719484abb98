/*
 * Loads a native ad under Robolectric with AdLoader, binds it into a FlowAdView through a FlowItem
 * that carries the ad's key, and checks the title and body texts against the ad that AdManager
 * holds for that key. It then releases the ad through AdManager. Loading finishes only once the
 * main looper is idled, and the loader learns of the release through its listener's onClosed.
 */
package com.syneno.ui.flow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.android.absbase.AppContext;
import com.misadex.mediation.core.ads.AdManager;
import com.misadex.mediation.core.ads.NativeAdContent;
import com.syneno.R;
import com.syneno.ads.AdLoader;
import com.syneno.ui.flow.feed.FlowItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The share screen's native ad: loaded, bound into its layout, released. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowAdViewTest {
    /**
     * Raised by onClosed; one release must raise it exactly once.
     */
    private int closes;

    @Test
    public void loadedAdBindsItsTextsAndReleasingItFreesTheSlot() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        AdLoader loader = AdLoader.create("share", "ad6", 0);
        loader.setListener(new AdLoader.Listener() {
            @Override
            public void onClosed(String key) {
                closes++;
            }
        });
        loader.load();
        // Right after load() there is no ad yet; it appears only after the main looper's queued
        // work has run.
        assertFalse(loader.hasAd());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loader.hasAd());
        String key = loader.getAdKey();
        NativeAdContent ad = (NativeAdContent) AdManager.getInstance().getAd(key);

        FlowAdView view = FlowAdView.create(null);
        view.setAdLayoutId(R.layout.sc_layout_style_inapp2);
        view.bind(new FlowItem(key));
        assertEquals(ad.getTitle(), ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(ad.getBody(), ((TextView) view.findViewById(R.id.body)).getText().toString());

        // The ad is released through AdManager, not the loader, yet the loader drops its ad too,
        // and its next load gets a different key.
        AdManager.getInstance().releaseAd(key);
        assertEquals(1, closes);
        assertFalse(loader.hasAd());
        assertFalse(AdManager.getInstance().hasAd(key));
        loader.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loader.hasAd());
        assertNotEquals(key, loader.getAdKey());
    }
}
