package com.syneno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.android.providers.media.MediaProvider;
import com.syneno.billing.BillingActivity;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.store.StoreTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import store.server.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaProvider.setRoot(new File(app.getCacheDir(), "media"));
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // the gallery fetches the store's catalogue through OkDownload
        server = StoreTestSupport.startServer(Files.createTempDirectory("store").toFile());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the manifest's launcher activity, lets the splash time pass and opens what it starts. */
    private Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void firstLaunchShowsThePremiumScreenAndTheNextOneTheGallery() throws Exception {
        Activity premium = launch();
        assertEquals(BillingActivity.class, premium.getClass());
        assertFalse(premium.isFinishing());

        Activity gallery = launch();
        assertEquals(GalleryActivity.class, gallery.getClass());
        assertFalse(gallery.isFinishing());
    }
}
