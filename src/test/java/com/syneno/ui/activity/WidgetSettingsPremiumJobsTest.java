/*
 * Drives three screens through AppLauncher: the widget icon that starts the splash screen, the
 * settings screen's feedback, about and premium rows, and the premium screen's prices, unpaid
 * subscribe and close. Each step clicks a view, idles the main looper so posted work runs, then
 * uses launcher.follow to get the activity that was started last. A fresh launcher is made, with
 * its pictures step run, before each test, and it is stopped after it.
 */
package com.syneno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.syneno.AppLauncher;
import com.syneno.R;
import com.syneno.billing.BillingActivity;
import com.syneno.function.WidgetProvider;
import com.syneno.function.gallery.ui.GalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The home-screen widget, the settings screen and the premium screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsPremiumJobsTest {
    private AppLauncher launcher;

    @Before
    public void setUp() throws Exception {
        launcher = new AppLauncher(null);
        launcher.pictures();
    }

    @After
    public void tearDown() {
        launcher.stop();
    }

    @Test
    public void theWidgetIconOpensTheApp() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(launcher.app));
        // Creates a widget instance from WidgetProvider with the widget layout, so its views can
        // be clicked like those of a placed widget.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_provider);
        widgets.getViewFor(id).findViewById(R.id.iv_widget_icon).performClick();
        Intent started = shadowOf(launcher.app).getNextStartedActivity();
        // The icon only starts the splash screen, so the splash is built from that exact intent to
        // carry the chain on.
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, started).setup().get();
        // Advances the main looper 2000 ms so work the splash posted within that time runs and
        // starts the next screen.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // a first launch: the premium screen, then the gallery
        assertEquals(BillingActivity.class, launcher.follow(splash).getClass());
    }

    @Test
    public void settingsSendFeedbackShowAboutAndOfferPremium() throws Exception {
        // Starts from the gallery; a plain first launch would open the premium screen, as the last
        // test shows.
        Activity gallery = launcher.launchAgain();
        gallery.findViewById(R.id.btn_settings).performClick();
        ShadowLooper.idleMainLooper();
        Activity settings = launcher.follow(gallery);
        assertEquals(SettingsActivity.class, settings.getClass());

        settings.findViewById(R.id.setting_feedback).performClick();
        ShadowLooper.idleMainLooper();
        // Feedback hands off to a mail app: ACTION_SENDTO with a bare mailto: URI and the app name
        // in the subject.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(settings.getString(R.string.app_name)));

        settings.findViewById(R.id.setting_about).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AboutActivity.class, launcher.follow(settings).getClass());

        settings.findViewById(R.id.setting_premium).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(BillingActivity.class, launcher.follow(settings).getClass());
    }

    @Test
    public void premiumScreenShowsPlansAnswersUnpaidAndCloseContinues() throws Exception {
        Activity premium = launcher.launch();
        assertEquals(BillingActivity.class, premium.getClass());
        AppLauncher.screenshot(premium, "premium");
        // Both price strings are checked as formatted with the prices the screen is expected to
        // show, $9.99 monthly and $4.99 annual.
        assertEquals(premium.getString(R.string.billing_monthly_price, "$9.99"),
                ((TextView) premium.findViewById(R.id.billing_monthly_price)).getText().toString());
        assertEquals(premium.getString(R.string.billing_annual_price, "$4.99"),
                ((TextView) premium.findViewById(R.id.billing_annual_price)).getText().toString());
        // Subscribing without a completed payment shows the not-paid toast and keeps the screen
        // open.
        premium.findViewById(R.id.billing_monthly_subscribe).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(premium.getString(R.string.billing_not_paid), ShadowToast.getTextOfLatestToast());
        assertFalse(premium.isFinishing());

        // Closing goes through a retain dialog, and its quit button finishes the screen and opens
        // the gallery.
        premium.findViewById(R.id.billing_close).performClick();
        Dialog retain = ShadowDialog.getLatestDialog();
        retain.findViewById(R.id.btn_quit).performClick();
        assertTrue(premium.isFinishing());
        Activity gallery = launcher.follow(premium);
        assertEquals(GalleryActivity.class, gallery.getClass());

        // a free user's crown in the gallery leads back to the premium screen
        gallery.findViewById(R.id.btn_crown).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(BillingActivity.class, launcher.follow(gallery).getClass());
    }
}
