/*
 * Sets up and drives the whole app under Robolectric for one test. The constructor resets static
 * state, hands the picture folder to the media provider, starts a store server and grants storage
 * and camera. launch and follow then start activities the way the system would, each from the
 * intent the previous one started. The static helpers draw screens and send taps and drags, and
 * the server runs until stop is called.
 */
package com.syneno;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.billing.compat.BillingCompat;
import com.android.providers.media.MediaProvider;
import com.galtevik.scanner.function.billing.BillingManager;
import com.syneno.ads.AdFrequencyGate;
import com.syneno.billing.BillingActivity;
import com.syneno.function.store.StoreTestSupport;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;
import store.server.StoreServer;

/**
 * Runs the app as a user does: the media-store stand-in over a folder of pictures, the store
 * stand-in server, storage and camera allowed, then the manifest's launcher intent.
 */
public final class AppLauncher {
    public final Application app = RuntimeEnvironment.getApplication();
    public final File photos;
    private final StoreServer server;

    /** Serves the given folder, or a new empty one when it is null. */
    public AppLauncher(File folder) throws Exception {
        // ButterKnife's clicks switch a static debounce off until a posted message turns it on; a
        // test that ended right after such a click left it off, with its looper gone
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        // The field is static, so the receiver given to setBoolean is null.
        debounce.setBoolean(null, true);
        // each launch is a new process: no full-screen ad shown yet
        AdFrequencyGate.init();
        // Without a folder the pictures go to photos under the app's cache directory; mkdirs
        // leaves an existing folder as it is.
        photos = folder != null ? folder : new File(app.getCacheDir(), "photos");
        photos.mkdirs();
        // The folder is given to MediaProvider before the provider is registered under the
        // authority media.
        MediaProvider.setRoot(photos);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The store server works from a new temporary directory for each launcher.
        server = StoreTestSupport.startServer(Files.createTempDirectory("store").toFile());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A plain JPEG of one colour in the folder (a subfolder is a bucket), taken at the given time. */
    public File picture(String path, int color, long takenAt) throws IOException {
        File file = new File(photos, path);
        // Creating the parent folders lets a path such as Camera/red.jpg make its Camera bucket.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The time is set after the file is written and closed, since writing would move it to the
        // current time.
        file.setLastModified(takenAt);
        return file;
    }

    /** A few pictures of today, yesterday and last year, in two folders. */
    public void pictures() throws IOException {
        // day is 86,400,000 ms, so 400 days reach back more than a year; 400 * day is long
        // arithmetic.
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        picture("Camera/red.jpg", Color.RED, now);
        picture("Camera/green.jpg", Color.GREEN, now - day);
        picture("Pictures/blue.jpg", Color.BLUE, now - 400 * day);
    }

    /** Starts the launcher activity, lets the splash time pass and opens the screen it starts. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The launcher activity is looked up by the MAIN/LAUNCHER filter in this package, not
        // named.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        // Two seconds of main-looper time run the splash's delayed work; the splash must have
        // started its next activity by then for follow to find it.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        return follow(splash);
    }

    /** The later launches' first screen: the gallery. */
    public Activity launchAgain() throws Exception {
        // A full first launch runs and its screen is dropped; the second launch's screen is
        // returned.
        launch();
        return launch();
    }

    /** Opens the activity the given one started last, the way the system would. */
    public Activity follow(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the queue of started ones, so each started
        // activity is followed at most once.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class named by the intent's component is built with that intent, and setup takes it
        // through create, start and resume.
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** The premium screen the activity opened, where the user pays: the test's own purchase, then Subscribe. */
    public void subscribe(Activity from) throws Exception {
        Activity premium = follow(from);
        Assert.assertEquals(BillingActivity.class, premium.getClass());
        // The monthly SKU is marked bought before the click, so the subscribe flow finds the
        // purchase made.
        BillingCompat.setPurchased(BillingManager.INSTANCE.getMonthlySku(), true);
        premium.findViewById(R.id.billing_monthly_subscribe).performClick();
        Assert.assertTrue(premium.isFinishing());
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1 because createBitmap rejects a zero width or height, as a window
        // not yet laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The views of the type below root (root too) that are shown, depth first. */
    public static <T> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // isShown also needs every ancestor visible, so children of a hidden group are searched
        // but never added; the root comes before its children.
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** One finger, or two with the second at x2, y2; a time that only grows keeps taps short. */
    public static void touch(View view, int action, float... xy) {
        // Values pair up as x, y per pointer: four values give pointers 0 and 1, and an odd last
        // value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the remaining arguments give no meta or button
        // state, precision 1, and zero device, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap of the finger at x, y in the view's own coordinates. */
    public static void tap(View view, float x, float y) {
        // Down and up come straight after each other, with no looper time between them.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger drawn in steps from one point to another. */
    public static void drag(View view, float x, float y, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            // Ten moves at tenths of the way: from 0 to 100 they fall at 10, 20, ..., 100, and the
            // up repeats the end point.
            touch(view, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        // Idling afterwards runs whatever the gesture posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour the view draws at x, y of its own. */
    public static int pixel(View view, float x, float y) {
        // The view must already have a size, and x, y are truncated to whole pixels inside it.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel((int) x, (int) y);
    }

    /**
     * Stops the store server the constructor started.
     */
    public void stop() {
        server.stop();
    }
}
