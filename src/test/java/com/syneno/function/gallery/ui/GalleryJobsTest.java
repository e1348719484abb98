/*
 * Starts the app through AppLauncher over a set of photos and drives GalleryActivity as a user
 * would: the photo list and its date headers, the folders page, picking into the strip, selection
 * mode with delete and share, tab and back handling, and the picker mode opened for another app.
 * Helpers read rows and visible cells off the ListView and run the main looper after each click,
 * since the activity's loads and view updates are posted. Photos are placed at times relative to
 * one captured now, and each case starts from a fresh launcher that is stopped afterwards.
 */
package com.syneno.function.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syneno.AppLauncher;
import com.syneno.R;
import com.syneno.app.AppState;
import com.syneno.bean.DayDate;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.collage.ui.CollageActivity;
import com.syneno.function.collage.ui.CollagePathView;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.gallery.common.GalleryRowItem;
import com.syneno.function.store.StoreTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gallery's pages, picking, selection mode, share, tabs and back, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1400dp")
public class GalleryJobsTest {
    /**
     * One day in milliseconds; the long literal keeps the product from overflowing int.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private AppLauncher launcher;
    /**
     * Captured once so every photo time in a case is measured from the same instant.
     */
    private long now;

    @Before
    public void setUp() throws Exception {
        launcher = new AppLauncher(null);
        // The cases below expect three starting photos, Camera/red.jpg, Camera/green.jpg and
        // Pictures/blue.jpg, dated today, yesterday and over a year back.
        launcher.pictures();
        now = System.currentTimeMillis();
    }

    @After
    public void tearDown() {
        launcher.stop();
    }

    /**
     * Loading is asynchronous, so the page is returned only once its list has at least one visible
     * cell.
     */
    private GalleryActivity open() throws Exception {
        GalleryActivity gallery = (GalleryActivity) launcher.launchAgain();
        ListView list = gallery.findViewById(R.id.list);
        StoreTestSupport.waitFor(() -> !cells(list).isEmpty());
        return gallery;
    }

    /** The photo rows and date headers the list shows, top to bottom (ads left out). */
    private static List<GalleryRowItem> rows(ListView list) {
        List<GalleryRowItem> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only LinearLayout children tagged with a GalleryRowItem are rows; anything else in
            // the list is skipped.
            if (child instanceof LinearLayout && child.getTag() instanceof GalleryRowItem) {
                rows.add((GalleryRowItem) child.getTag());
            }
        }
        return rows;
    }

    /** Each row as the user reads it: a header's text, or the number of photos in the row. */
    private static List<String> shown(ListView list) {
        List<String> shown = new ArrayList<>();
        for (GalleryRowItem row : rows(list)) {
            TextView header = row.findViewById(R.id.separator_text);
            // A row with a separator text counts as a header; any other row is shown as its
            // visible cell count.
            shown.add(header != null ? header.getText().toString() : String.valueOf(cellsOf(row).size()));
        }
        return shown;
    }

    private static List<GalleryCellItem> cellsOf(GalleryRowItem row) {
        List<GalleryCellItem> cells = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Only VISIBLE cells count, so a row not filled to four columns reports just its
            // photos.
            if (row.getChildAt(i) instanceof GalleryCellItem && row.getChildAt(i).getVisibility() == View.VISIBLE) {
                cells.add((GalleryCellItem) row.getChildAt(i));
            }
        }
        return cells;
    }

    private static List<GalleryCellItem> cells(ListView list) {
        List<GalleryCellItem> cells = new ArrayList<>();
        for (GalleryRowItem row : rows(list)) {
            cells.addAll(cellsOf(row));
        }
        return cells;
    }

    private static void tap(GalleryCellItem cell) {
        // The click goes to the cell's image view, which holds the click handler, and the posted
        // work is then run.
        cell.findViewById(R.id.img).performClick();
        settle();
    }

    private static void settle() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The colour in the middle of a picture, to the nearest pure colour (JPEG shifts it a little). */
    private static int centre(android.graphics.Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Each channel is snapped at 127, so a JPEG-shifted pixel such as 250,3,2 still reads as
        // RED.
        return Color.rgb(Color.red(pixel) > 127 ? 255 : 0, Color.green(pixel) > 127 ? 255 : 0,
                Color.blue(pixel) > 127 ? 255 : 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void myGalleryShowsEveryPhotoNewestFirstUnderDateHeadersInFourColumns() throws Exception {
        int[] colors = {Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY};
        for (int i = 0; i < colors.length; i++) {
            // Times now+4000 down to now+1000 make later0 the newest and all four newer than the
            // starting photos.
            launcher.picture("Camera/later" + i + ".jpg", colors[i], now + (4 - i) * 1000L);
        }
        GalleryActivity gallery = open();
        ListView list = gallery.findViewById(R.id.list);
        AppLauncher.screenshot(gallery, "my-gallery");

        assertEquals(gallery.getString(R.string.gallery), text(gallery, R.id.title));
        String lastYear = new DayDate(now - 400 * DAY).formatYearMonth();
        // Today holds the four new photos plus red: a full row of four then a row of one;
        // yesterday has green and the year-month header has blue.
        assertEquals(Arrays.asList("Today", "4", "1", "Yesterday", "1", lastYear, "1"), shown(list));
        // newest first; each cell shows a placeholder and asks for its photo (the photo itself
        // cannot arrive here: closing the provider's file descriptor fails on this JVM without
        // --add-opens java.base/java.io)
        List<String> order = new ArrayList<>();
        // Cells are read top to bottom, so their paths give the display order; each must already
        // have a drawable, the placeholder at least.
        for (GalleryCellItem cell : cells(list)) {
            ThumbnailBean photo = (ThumbnailBean) cell.getData();
            order.add(new File(photo.getPath()).getName());
            assertNotNull(((ImageView) cell.findViewById(R.id.img)).getDrawable());
        }
        assertEquals(Arrays.asList("later0.jpg", "later1.jpg", "later2.jpg", "later3.jpg", "red.jpg", "green.jpg",
                "blue.jpg"), order);
    }

    @Test
    public void otherAlbumsShowsFoldersAndATappedFolderByDate() throws Exception {
        // A third folder, Shots, with one photo from yesterday.
        launcher.picture("Shots/shot.jpg", Color.WHITE, now - DAY);
        GalleryActivity gallery = open();
        gallery.findViewById(R.id.other_album).performClick();
        GridView folders = gallery.findViewById(R.id.folder_gridview);
        // Camera, Pictures and Shots give three folder tiles; their order is not fixed, so names
        // are matched with containsAll and looked up by index.
        StoreTestSupport.waitFor(() -> folders.getChildCount() == 3);
        AppLauncher.screenshot(gallery, "folders");
        assertEquals(gallery.getString(R.string.other_gallery), text(gallery, R.id.title));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View folder = folders.getChildAt(i);
            names.add(((TextView) folder.findViewById(R.id.name)).getText() + " "
                    + ((TextView) folder.findViewById(R.id.num)).getText());
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Camera (2)", "Pictures (1)", "Shots (1)")));

        View camera = folders.getChildAt(names.indexOf("Camera (2)"));
        // its cover is its newest photo
        ImageView cover = camera.findViewById(R.id.iv);
        // The cover loads asynchronously; the wait ends when the decoded cover is red, Camera's
        // newest photo.
        StoreTestSupport.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
                && centre(((BitmapDrawable) cover.getDrawable()).getBitmap()) == Color.RED);
        camera.findViewById(R.id.image_layout).performClick();
        ListView photos = gallery.findViewById(R.id.photo_list_layout_id).findViewById(R.id.list);
        StoreTestSupport.waitFor(() -> cells(photos).size() == 2);
        AppLauncher.screenshot(gallery, "camera-folder");
        assertEquals("Camera", text(gallery, R.id.title));
        // Camera's two photos split under Today (red) and Yesterday (green).
        assertEquals(Arrays.asList("Today", "1", "Yesterday", "1"), shown(photos));

        // the button in the settings place is back now
        gallery.findViewById(R.id.btn_settings).performClick();
        settle();
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(gallery.getString(R.string.other_gallery), text(gallery, R.id.title));

        // a folder whose newest photo is yesterday's opens under Yesterday too
        folders.getChildAt(names.indexOf("Shots (1)")).findViewById(R.id.image_layout).performClick();
        StoreTestSupport.waitFor(() -> cells(photos).size() == 1);
        assertEquals(Arrays.asList("Yesterday", "1"), shown(photos));

        // back from the vault settings with the folder open, the page shows its folders again
        AppState.instance.setSecretVaultChanged(true);
        new Instrumentation().callActivityOnResume(gallery);
        settle();
        gallery.findViewById(R.id.my_album).performClick();
        settle();
        gallery.findViewById(R.id.other_album).performClick();
        settle();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.folder_gridview).getVisibility());
        assertEquals(gallery.getString(R.string.other_gallery), text(gallery, R.id.title));
    }

    @Test
    public void pickedPhotosGoToTheStripWithinItsLimitsAndNextOpensTheCollage() throws Exception {
        for (int i = 0; i < 30; i++) {
            // Thirty photos one to thirty seconds before now, in reds from 0 to 232, all older
            // than the clips.
            launcher.picture("Camera/more" + i + ".jpg", Color.rgb(i * 8, 0, 0), now - (i + 1) * 1000L);
        }
        for (int i = 0; i < 5; i++) {
            // Five clips after now, so they are the five newest and the list's first cells.
            launcher.picture("Movies/clip" + i + ".mp4", Color.BLUE, now + (i + 1) * 1000L);
        }
        GalleryActivity gallery = open();
        ListView list = gallery.findViewById(R.id.list);
        ViewGroup strip = gallery.findViewById(R.id.scrollView_layout);
        List<GalleryCellItem> cells = cells(list);
        // 38 cells: 30 photos, 5 clips and the 3 starting photos.
        assertEquals(38, cells.size());

        // the five clips come first (newest): only four are taken
        for (int i = 0; i < 5; i++) {
            tap(cells.get(i));
        }
        assertEquals(gallery.getString(R.string.album_select_videos_toast, 4), ShadowToast.getTextOfLatestToast());
        assertEquals(4, strip.getChildCount());
        // the same photo twice is refused
        tap(cells.get(5));
        tap(cells.get(5));
        assertEquals(gallery.getString(R.string.slecet_duplicate_picture), ShadowToast.getTextOfLatestToast());
        assertEquals(5, strip.getChildCount());
        AppLauncher.screenshot(gallery, "picks");
        // In the strip's header the tips text must end before the delete-all button begins, so
        // they do not overlap.
        assertTrue(gallery.findViewById(R.id.select_tips).getRight() <= gallery.findViewById(R.id.select_delete_all).getLeft());
        // thirty at most
        for (int i = 6; i < 32; i++) {
            tap(cells.get(i));
        }
        assertEquals(gallery.getString(R.string.album_select_photos_toast, 30), ShadowToast.getTextOfLatestToast());
        assertEquals(30, strip.getChildCount());
        assertEquals("30", text(gallery, R.id.select_count));

        // remove one with its cross, then clear all
        ((ViewGroup) strip.getChildAt(0)).findViewWithTag("close").performClick();
        settle();
        assertEquals(29, strip.getChildCount());
        assertEquals("29", text(gallery, R.id.select_count));
        View clearAll = gallery.findViewById(R.id.select_delete_all);
        assertEquals(View.VISIBLE, clearAll.getVisibility());
        clearAll.performClick();
        settle();
        assertEquals(0, strip.getChildCount());
        assertEquals("0", text(gallery, R.id.select_count));

        // three photos, then Next
        for (int i = 5; i < 8; i++) {
            tap(cells.get(i));
        }
        gallery.findViewById(R.id.select_next).performClick();
        settle();
        Intent started = shadowOf(gallery).peekNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), started.getComponent().getClassName());
        // The picks travel as a parcelable list under "images" inside a bundle extra also called
        // "images".
        ArrayList<?> picks = started.getBundleExtra("images").getParcelableArrayList("images");
        assertEquals(3, picks.size());

        // follow brings up the started collage, which is expected to lay out one path view per
        // picked photo.
        CollageActivity collage = (CollageActivity) launcher.follow(gallery);
        ViewGroup layout = collage.findViewById(R.id.collage_layout);
        StoreTestSupport.waitFor(() -> pathViews(layout) == 3);
    }

    private static int pathViews(ViewGroup layout) {
        int count = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof CollagePathView) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void longPressSelectsThenSelectAllCancelAndDeleteWithConfirm() throws Exception {
        GalleryActivity gallery = open();
        ListView list = gallery.findViewById(R.id.list);
        List<GalleryCellItem> cells = cells(list);
        // A long press starts selection mode with that photo picked, out of the three in the list.
        cells.get(0).findViewById(R.id.img).performLongClick();
        settle();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.checked_top_panel).getVisibility());
        assertEquals("1/3", text(gallery, R.id.num));

        // A tap on the counter picks all three; cancel then leaves selection mode without closing
        // the activity.
        gallery.findViewById(R.id.num_layout).performClick();
        settle();
        assertEquals("3/3", text(gallery, R.id.num));
        gallery.findViewById(R.id.cancel).performClick();
        settle();
        assertEquals(View.GONE, gallery.findViewById(R.id.checked_top_panel).getVisibility());
        assertFalse(gallery.isFinishing());

        // delete the two newest
        cells = cells(list);
        cells.get(0).findViewById(R.id.img).performLongClick();
        // In selection mode a tap adds the photo to the selection instead of picking it for the
        // strip.
        tap(cells.get(1));
        assertEquals("2/3", text(gallery, R.id.num));
        gallery.findViewById(R.id.delete).performClick();
        settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.gallery_delete_dialog_message),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, progress.getMax());
        // Deletion runs asynchronously; after the success toast the progress reached 2 and the
        // dialog is gone.
        StoreTestSupport.waitFor(() -> gallery.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, progress.getProgress());
        assertFalse(progress.isShowing());
        // The two newest were red and green; blue, in Pictures, is kept, and the list drops to one
        // cell.
        assertFalse(new File(launcher.photos, "Camera/red.jpg").exists());
        assertFalse(new File(launcher.photos, "Camera/green.jpg").exists());
        assertTrue(new File(launcher.photos, "Pictures/blue.jpg").exists());
        StoreTestSupport.waitFor(() -> cells(list).size() == 1);
    }

    @Test
    public void selectedPhotosGoToTheAppPickedInTheShareSheet() throws Exception {
        // A made-up installed app whose one activity accepts SEND and SEND_MULTIPLE of image
        // types, so the share sheet lists exactly one entry.
        ComponentName target = new ComponentName("com.example.photos", "com.example.photos.Share");
        ShadowPackageManager pm = shadowOf(launcher.app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = target.getPackageName();
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = target.getPackageName();
        pm.installPackage(info);
        pm.addActivityIfNotPresent(target);
        for (String action : new String[]{Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            pm.addIntentFilterForActivity(target, filter);
        }
        GalleryActivity gallery = open();
        ListView list = gallery.findViewById(R.id.list);
        List<GalleryCellItem> cells = cells(list);
        cells.get(0).findViewById(R.id.img).performLongClick();
        tap(cells.get(1));
        gallery.findViewById(R.id.share).performClick();
        settle();
        GridView sheet = gallery.findViewById(R.id.share_gridview);
        assertNotNull(sheet);
        StoreTestSupport.waitFor(() -> sheet.getChildCount() == 1);
        AppLauncher.screenshot(gallery, "share");
        // Picking the sheet's only entry sends the selection to that activity.
        sheet.performItemClick(sheet.getChildAt(0), 0, 0);

        Intent sent = shadowOf(gallery).getNextStartedActivity();
        // Two selected photos go as SEND_MULTIPLE with both URIs in the stream extra, and the
        // sheet's layout is hidden afterwards.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(target, sent.getComponent());
        assertEquals("image/*", sent.getType());
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals(View.GONE, gallery.findViewById(R.id.share_iamge_layout_id).getVisibility());
    }

    @Test
    public void tabsAndSwipeChangePagesBackTwiceExitsAndNewPhotosShow() throws Exception {
        GalleryActivity gallery = open();
        gallery.findViewById(R.id.other_album).performClick();
        settle();
        // Other albums is page 1; a smooth setCurrentItem stands for the swipe, and the title
        // follows the page.
        assertEquals(1, gallery.viewPager.getCurrentItem());
        assertEquals(gallery.getString(R.string.other_gallery), text(gallery, R.id.title));
        // swiping goes to the neighbour page
        gallery.viewPager.setCurrentItem(0, true);
        settle();
        assertEquals(gallery.getString(R.string.gallery), text(gallery, R.id.title));
        gallery.findViewById(R.id.secret_vault).performClick();
        settle();
        assertEquals(2, gallery.viewPager.getCurrentItem());
        gallery.findViewById(R.id.my_album).performClick();
        settle();
        assertEquals(0, gallery.viewPager.getCurrentItem());

        // a photo another app saves shows up (once the loads the tab taps started have ended)
        for (int i = 0; i < 20; i++) {
            settle();
            Thread.sleep(50);
        }
        // The file is written and then inserted into MediaStore, and the gallery's list is
        // expected to grow to four cells.
        File added = launcher.picture("Download/new.jpg", Color.BLACK, now + 5000);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, added.getPath());
        launcher.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ListView list = gallery.findViewById(R.id.list);
        StoreTestSupport.waitFor(() -> cells(list).size() == 4);

        // back: the guide closes first, then one press warns, the second exits
        if (((ViewGroup) gallery.findViewById(R.id.guide_layout)).getChildCount() > 0) {
            back(gallery);
        }
        // One back warns with a toast and keeps the activity; a second back finishes it.
        back(gallery);
        assertEquals(gallery.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());
        back(gallery);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void anotherAppsPickerKeepsThePremiumBadgeRightAndItsArrowCancels() throws Exception {
        // Opened for ACTION_GET_CONTENT, the gallery runs as a picker for another app.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        View crown = picker.findViewById(R.id.btn_crown), back = picker.findViewById(R.id.back);
        assertEquals(View.VISIBLE, crown.getVisibility());
        // The crown's right edge equals the top panel's width, so it sits flush at the right end.
        assertEquals(picker.findViewById(R.id.top_panel).getWidth(), crown.getRight());
        // past the first run's video guide, a tap on the arrow, through the window, leaves the picker
        picker.findViewById(R.id.btn_get).performClick();
        int[] at = new int[2];
        back.getLocationInWindow(at);
        // The tap goes to the decor view at the arrow's centre in window coordinates, so it is
        // routed through the full view hierarchy.
        AppLauncher.tap(picker.getWindow().getDecorView(), at[0] + back.getWidth() / 2f, at[1] + back.getHeight() / 2f);
        settle();
        assertTrue(picker.isFinishing());
        // Finishing with nothing started means the arrow cancels rather than opening another page.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    /**
     * A full down and up pair is sent, as the activity may act on the key release; then posted
     * work is run.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }
}
