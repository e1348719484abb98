/*
 * Tests ImageEditAdHelper's save ad with a fixed clock and reset stored state. save drives the
 * slot through tryShow and showSave and tells whether an ad screen opened. showAndClose plays that
 * SuggestActivity through to its close. advance moves the looper clock between saves to walk the
 * gates.
 */
package com.syneno.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.android.absbase.AppContext;
import com.android.absbase.ui.activity.SuggestActivity;
import com.android.absbase.utils.Prefs;
import com.syneno.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The collage editor's full-screen ad: its show, the save result run when it closes, and its gates.
 * The slot reads System.currentTimeMillis, so its package is instrumented to run on the test clock,
 * which starts at noon (UTC) on a fixed day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.syneno.ads")
public class ImageEditAdHelperTest {
    private Application app;
    /**
     * How many times the save result ran since it was last checked; save and showAndClose reset it
     * to 0.
     */
    private int results;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        SystemClock.setCurrentTimeMillis(1714564800000L);
        Prefs prefs = Prefs.getInstance();
        // These stored values are zeroed and AdFrequencyGate is initialised again, so each test
        // starts from the same state whatever an earlier test left.
        prefs.putLong("spkey_jfleadsapt", 0L);
        prefs.putLong("spkey_jkenzjk3fdimage_edit", 0L);
        prefs.putInt("spkey_yasacekfnimage_edit", 0);
        AdFrequencyGate.init();
    }

    /**
     * Opens the editor's slot and saves. Returns the ad screen the save opened, or null when no ad
     * showed and the save result ran at once.
     */
    private Intent save(ImageEditAdHelper helper) {
        helper.tryShow();
        // Idling lets what tryShow posted finish before the save.
        shadowOf(Looper.getMainLooper()).idle();
        helper.showSave(() -> results++, "collage");
        Intent started = shadowOf(app).getNextStartedActivity();
        // With no ad screen the result has already run once; with an ad screen it must not have
        // run yet.
        assertEquals(started == null ? 1 : 0, results);
        results = 0;
        return started;
    }

    /** Shows the ad screen and taps its close view: the save result runs then. */
    private void showAndClose(Intent adScreen) {
        assertEquals(SuggestActivity.class.getName(), adScreen.getComponent().getClassName());
        ActivityController<SuggestActivity> controller = Robolectric.buildActivity(SuggestActivity.class, adScreen).setup();
        assertEquals(0, results);
        controller.get().findViewById(R.id.ad_close).performClick();
        assertTrue(controller.get().isFinishing());
        // The result is counted only once the screen is closed and destroyed, not while it shows.
        controller.destroy();
        assertEquals(1, results);
        results = 0;
    }

    private void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void saveAdIsRefusedInsideTheMinuteAndTheFiveMinuteWindow() {
        ImageEditAdHelper helper = new ImageEditAdHelper();
        showAndClose(save(helper));

        // A new process keeps only the stored show time: the minute gate alone refuses.
        advance(Duration.ofSeconds(30));
        AdFrequencyGate.init();
        assertNull(save(helper));
        advance(Duration.ofSeconds(60));
        // At 90 s, past the minute, the ad shows again, and the five-minute window counts from
        // this show.
        showAndClose(save(helper));

        // Past the minute, the five-minute gate refuses.
        advance(Duration.ofMinutes(2));
        // Two minutes after that show the save ad is refused; three more minutes make five, and it
        // opens.
        assertNull(save(helper));
        advance(Duration.ofMinutes(3));
        assertNotNull(save(helper));
    }

    @Test
    public void saveAdShowsFiveTimesADay() {
        ImageEditAdHelper helper = new ImageEditAdHelper();
        for (int i = 0; i < 5; i++) {
            showAndClose(save(helper));
            // Six minutes between shows clear both gates, and five shows take 30 minutes, all on
            // one day.
            advance(Duration.ofMinutes(6));
        }
        // The sixth save on that day opens no ad.
        assertNull(save(helper));
    }
}
