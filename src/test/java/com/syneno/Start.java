/*
 * Drives two launches of the app through AppLauncher and screenshots every screen. Pictures come
 * from the photos property or are made for the run. If the first launch stops at the premium
 * screen, closing it and quitting the offer leads on to the next screen, and then a second launch
 * follows. The store server is stopped at the end whatever happens.
 */
package com.syneno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.syneno.billing.BillingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): runs the app from the manifest's launcher intent over the pictures
 * of -Dphotos=DIR (or a few it makes), twice, as a first and a later launch, and writes a PNG of
 * every screen it reaches to target/screens/.
 * {@code mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dphotos=DIR]}
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Counts screenshots, so each file name starts with its place in the run: 1-, 2- and so on.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        String photos = System.getProperty("photos");
        AppLauncher launcher = new AppLauncher(photos != null ? new File(photos) : null);
        if (photos == null) {
            // Pictures are made only when no folder was given; a given folder is used as it is.
            launcher.pictures();
        }
        try {
            Activity screen = run(launcher);
            if (screen instanceof BillingActivity) {
                // a user closing the premium screen and quitting its offer goes on to the gallery
                screen.findViewById(R.id.billing_close).performClick();
                Dialog offer = ShadowDialog.getLatestDialog();
                offer.findViewById(R.id.btn_quit).performClick();
                show(launcher.follow(screen));
            }
            // The second launch uses the same launcher and server, so it runs as a later launch,
            // and its screens are drawn too.
            run(launcher);
        } finally {
            launcher.stop();
        }
    }

    /** One launch: the splash, then the screen it opens. */
    private Activity run(AppLauncher launcher) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(launcher.app.getPackageName());
        ResolveInfo info = launcher.app.getPackageManager().resolveActivity(main, 0);
        Activity splash = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        // Unlike AppLauncher.launch, this also draws the splash before its delay is run.
        show(splash);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        return show(launcher.follow(splash));
    }

    /** Lets the screen load its pictures, then draws it. */
    private Activity show(Activity screen) throws Exception {
        // Twenty rounds of 50 ms of looper time and 50 ms of real sleep give about a second of
        // each, the sleep giving work on other threads real time to run.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        File png = AppLauncher.screenshot(screen, ++screens + "-" + screen.getClass().getSimpleName());
        System.out.println("screen: " + png);
        return screen;
    }
}
