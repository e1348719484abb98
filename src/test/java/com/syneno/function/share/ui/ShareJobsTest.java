/*
 * Drives the share screen end to end, reusing CollageJobsTest's setup, tear-down, collage and save
 * steps to reach it. One extra app that takes images is installed, so the target list has known
 * content. The test reads the preview's pixels, clicks each target and then the continue button,
 * following started activities through the same launcher. This setUp must run after
 * collageJobs.setUp, because the package manager is taken from that launcher's application.
 */
package com.syneno.function.share.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.syneno.R;
import com.syneno.function.collage.ui.CollageActivity;
import com.syneno.function.collage.ui.CollageJobsTest;
import com.syneno.function.gallery.ui.GalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The share screen a saved collage opens, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    private static final ComponentName PHOTOS_APP = new ComponentName("com.example.photos", "com.example.photos.Share");
    /**
     * Used as a helper and not run as a test here; its setUp and tearDown are called by hand from
     * this class's own.
     */
    private final CollageJobsTest collageJobs = new CollageJobsTest();

    @Before
    public void setUp() throws Exception {
        collageJobs.setUp();
        // one app on the phone takes shared images
        ShadowPackageManager pm = shadowOf(collageJobs.launcher().app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PHOTOS_APP.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        pm.installPackage(info);
        pm.addActivityIfNotPresent(PHOTOS_APP);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(PHOTOS_APP, filter);
    }

    @After
    public void tearDown() {
        // Delegated, so the launcher and state that collageJobs set up are released after each
        // test.
        collageJobs.tearDown();
    }

    @Test
    public void shareScreenPreviewsTheCollageSharesItAndContinues() throws Exception {
        CollageActivity collage = collageJobs.openCollage();
        Activity share = collageJobs.save(collage);

        // the preview is the collage: the first photo at its left
        Bitmap preview = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_picture_iv)).getDrawable()).getBitmap();
        // Samples a sixth of the way across at mid height; for a 600-pixel-wide preview that is x
        // = 100, well inside the left photo. The photo is expected red with small colour loss
        // allowed: red above 240, green and blue under 16.
        int left = preview.getPixel(preview.getWidth() / 6, preview.getHeight() / 2);
        assertTrue(Color.red(left) > 240 && Color.green(left) < 16 && Color.blue(left) < 16);

        // the targets: the photos app, then "more"
        RecyclerView targets = share.findViewById(R.id.share_rv);
        // One installed app plus the more entry.
        assertEquals(2, targets.getAdapter().getItemCount());
        targets.getChildAt(0).performClick();
        Intent sent = shadowOf(collageJobs.launcher().app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(PHOTOS_APP, sent.getComponent());
        // Only the presence of a stream is checked here; ShareHelperTest checks its scheme and
        // authority.
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        // "more" opens the bottom sheet of every target
        targets.getChildAt(1).performClick();
        // Runs the posted work that shows the sheet before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet lists every target, and with one installed app that is a single item.
        assertEquals(1, ((RecyclerView) sheet.findViewById(R.id.rv_share)).getAdapter().getItemCount());
        sheet.dismiss();

        // continue: the gallery opens for a new collage, the share screen and the editor close
        share.findViewById(R.id.share_continue_tv).performClick();
        // Lets the click's posted navigation and finish calls run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GalleryActivity.class, collageJobs.launcher().follow(share).getClass());
        assertTrue(share.isFinishing());
        assertTrue(collage.isFinishing());
    }
}
