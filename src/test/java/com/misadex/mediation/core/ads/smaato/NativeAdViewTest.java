/*
 * Runs a native ad end to end. An AdLoader loads the feed unit from a mediation set up by system
 * properties, and AdManager hands back the loaded ad as a NativeAdView. An AdViewHolder then binds
 * it into a layout through an intent, and a click on its call-to-action view opens a view intent.
 * Main-looper idles let each asynchronous step finish.
 */
package com.misadex.mediation.core.ads.smaato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.absbase.AppContext;
import com.android.absbase.ui.view.AdViewHolder;
import com.android.absbase.ui.view.BaseAdView;
import com.misadex.mediation.core.ads.AdIntentBuilder;
import com.misadex.mediation.core.ads.AdManager;
import com.syneno.R;
import com.syneno.ads.AdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A Smaato native ad from the mediation, bound into an ad layout and clicked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAdViewTest {

    @Test
    public void smaatoNativeAdGoesThroughNativeAdViewToABoundView() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        // the mediation's config: a Smaato native source for the unit
        System.setProperty("ads.smaato.publisher", "1100000001");
        System.setProperty("ads.sources", "smaato-native:114:130000001");
        AdLoader loader = AdLoader.create("feed", "smaato-native", 0);
        loader.load();
        // The load finishes through main-looper messages, so the ad is read only after they have
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        Object ad = AdManager.getInstance().getAd(loader.getAdKey());
        assertTrue(ad instanceof NativeAdView);
        NativeAdView nativeAd = (NativeAdView) ad;
        assertNotNull(nativeAd.getTitle());

        AdViewHolder holder = AdViewHolder.create(R.layout.sc_layout_style_inapp2, null);
        // The ad reaches the holder as an intent built from the loader's key and the ad, and
        // loadIntent reports whether it took it.
        assertTrue(holder.loadIntent(AdIntentBuilder.build(loader.getAdKey(), ad)));
        shadowOf(Looper.getMainLooper()).idle();
        BaseAdView view = holder.getAdView();
        // The layout's title and body text views must show exactly the ad's own title and body.
        assertEquals(nativeAd.getTitle(), ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(nativeAd.getBody(), ((TextView) view.findViewById(R.id.body)).getText().toString());

        view.findViewById(R.id.call_to_action).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
    }
}
