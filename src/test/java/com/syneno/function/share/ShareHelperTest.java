/*
 * Checks which installed apps ShareHelper offers as share targets and the intents it sends to
 * them, using a package manager faked by Robolectric. setUp registers two apps, one taking an
 * image type and one a video type, and every test reads from that pair. packages reduces a target
 * list to its package names, keeping their order, so lists compare directly. The sharing test
 * reads the started-activity queue of the application, or of a built activity, to see each intent
 * that was sent.
 */
package com.syneno.function.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.syneno.bean.BitmapBean;
import com.syneno.function.share.ui.ShareImageItem.ShareItemData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    private static final ComponentName IMAGE_APP = new ComponentName("com.example.photos", "com.example.photos.Share");
    private static final ComponentName VIDEO_APP = new ComponentName("com.example.movies", "com.example.movies.Share");
    /**
     * Robolectric's application for the current test; the package manager and the started-activity
     * queue are both read through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        addShareTarget(pm, IMAGE_APP, "image/*");
        addShareTarget(pm, VIDEO_APP, "video/*");
    }

    /**
     * Installs the package, adds the activity and gives it two filters, ACTION_SEND and
     * ACTION_SEND_MULTIPLE, each in the default category with the one MIME type, so a query for
     * either action with that type finds the activity.
     */
    private static void addShareTarget(ShadowPackageManager pm, ComponentName c, String type) throws Exception {
        pm.installPackage(newPackage(c.getPackageName()));
        pm.addActivityIfNotPresent(c);
        for (String action : new String[]{Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType(type);
            pm.addIntentFilterForActivity(c, filter);
        }
    }

    /**
     * Builds a package record whose name is set both on the package and on its application info.
     */
    private static android.content.pm.PackageInfo newPackage(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /**
     * Keeps the items' order, so assertions also check the order ShareHelper returns.
     */
    private static List<String> packages(List<ShareItemData> items) {
        List<String> names = new ArrayList<>();
        for (ShareItemData item : items) names.add(item.getPackageName());
        return names;
    }

    @Test
    public void targetsAreTheAppsThatTakeTheType() {
        // Each app filters on a single type, so a one-element list shows the query matched by type
        // and left the other app out.
        assertEquals(List.of(VIDEO_APP.getPackageName()), packages(ShareHelper.getShareItems(app, 1, true, true)));
        assertEquals(List.of(IMAGE_APP.getPackageName()), packages(ShareHelper.getShareItems(app, 2, true, true)));
        assertEquals(List.of(VIDEO_APP.getPackageName()), packages(ShareHelper.getAllShareItems(app, true)));
        // a gallery selection of two videos goes to the video app only, one of images to the image app
        assertEquals(List.of(VIDEO_APP.getPackageName()), packages(ShareHelper.getShareItems(app, 2, 0)));
        assertEquals(List.of(IMAGE_APP.getPackageName()), packages(ShareHelper.getShareItems(app, 0, 3)));
        // isInstalled answers from the same faked package manager, so a name that was never
        // installed gives false.
        assertTrue(ShareHelper.isInstalled(app, IMAGE_APP.getPackageName()));
        assertFalse(ShareHelper.isInstalled(app, "com.example.absent"));
    }

    @Test
    public void sharingHandsTheMediaToTheChosenApp() {
        BitmapBean bean = new BitmapBean();
        File saved = new File(app.getFilesDir(), "collage.mp4");
        bean.uri = Uri.fromFile(saved);
        bean.path = saved.getPath();
        bean.type = 4;
        // Returns true once it has started the activity; the intent is then taken from the
        // application's queue.
        assertTrue(ShareHelper.shareWithBean(app, VIDEO_APP.getPackageName(), VIDEO_APP.getClassName(), bean));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(VIDEO_APP, sent.getComponent());
        assertEquals("video/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file URI is not passed on as it is. The intent carries a content URI under the app's
        // file provider authority, plus a read grant, so the receiving app can open it.
        assertEquals("content", stream.getScheme());
        assertEquals("com.syneno.fileprovider", stream.getAuthority());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // shareImages takes an Activity, so a real one is built, and its own shadow records the
        // intent it starts.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ArrayList<Uri> picks = new ArrayList<>(List.of(Uri.parse("content://media/1"), Uri.parse("content://media/2")));
        assertTrue(ShareHelper.shareImages(activity, IMAGE_APP.getPackageName(), IMAGE_APP.getClassName(), picks, 0, 2));
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(IMAGE_APP, sent.getComponent());
        assertEquals("image/*", sent.getType());
        // The picks list is handed over unchanged as the stream extra.
        assertEquals(picks, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // nothing selected: nothing is handed on
        assertFalse(ShareHelper.shareImages(activity, IMAGE_APP.getPackageName(), IMAGE_APP.getClassName(), null, 0, 0));
    }
}
