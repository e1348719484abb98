/*
 * Launches the app twice through AppLauncher and expects the premium screen the first time and the
 * gallery the second. Both launches go through the one launcher made in setUp, so whatever the
 * first launch records shapes the second.
 */
package com.syneno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.syneno.AppLauncher;
import com.syneno.billing.BillingActivity;
import com.syneno.function.gallery.ui.GalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private AppLauncher launcher;

    @Before
    public void setUp() throws Exception {
        launcher = new AppLauncher(null);
    }

    @After
    public void tearDown() {
        // Stops the launcher after each test, whether it passed or failed.
        launcher.stop();
    }

    @Test
    public void firstLaunchShowsThePremiumScreenAndTheNextOneTheGallery() throws Exception {
        Activity premium = launcher.launch();
        assertEquals(BillingActivity.class, premium.getClass());
        assertFalse(premium.isFinishing());

        Activity gallery = launcher.launch();
        assertEquals(GalleryActivity.class, gallery.getClass());
        assertFalse(gallery.isFinishing());
    }
}
