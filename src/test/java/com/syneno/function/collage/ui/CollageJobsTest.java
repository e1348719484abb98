package com.syneno.function.collage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syneno.AppLauncher.drag;
import static com.syneno.AppLauncher.pixel;
import static com.syneno.AppLauncher.tap;
import static com.syneno.AppLauncher.touch;
import static com.syneno.AppLauncher.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.graphics.RectF;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.absbase.ui.activity.SuggestActivity;
import com.syneno.AppLauncher;
import com.syneno.R;
import com.syneno.function.collage.layout.CollageLayouts;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.share.ui.ShareActivity;
import com.syneno.function.store.StoreTestSupport;
import com.syneno.ui.view.BackgroundBarView2;
import com.syneno.ui.view.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** The collage editor, reached from the launcher through the gallery's picks. */
@RunWith(RobolectricTestRunner.class)
public class CollageJobsTest {
    private AppLauncher launcher;
    /** The pictures, newest first: the first three are picked, the fourth replaces one. */
    private final List<String> picks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the media store serves the shared storage, as on a phone: the saved collages' folder too
        // (the host's external storage directory is another folder than the public ones' parent)
        launcher = new AppLauncher(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getParentFile());
        long now = System.currentTimeMillis();
        // one day, so the three cells share the first row of the small test screen
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < colors.length; i++) {
            picks.add(launcher.picture("Camera/" + i + ".jpg", colors[i], now - i * 1000).getPath());
        }
    }

    public AppLauncher launcher() {
        return launcher;
    }

    @After
    public void tearDown() {
        launcher.stop();
    }

    /** The gallery cells on screen, once all four pictures show. */
    private static List<GalleryCellItem> galleryCells(Activity gallery) throws InterruptedException {
        List<GalleryCellItem> found = new ArrayList<>();
        StoreTestSupport.waitFor(() -> {
            found.clear();
            found.addAll(views(gallery.getWindow().getDecorView(), GalleryCellItem.class));
            return found.size() == 4;
        });
        return found;
    }

    /** From the launcher: the gallery, its three cells tapped, Next: the collage editor, loaded. */
    public CollageActivity openCollage() throws Exception {
        Activity gallery = launcher.launchAgain();
        for (GalleryCellItem cell : galleryCells(gallery).subList(0, 3)) {
            cell.findViewById(R.id.img).performClick();
        }
        gallery.findViewById(R.id.select_next).performClick();
        CollageActivity collage = (CollageActivity) launcher.follow(gallery);
        StoreTestSupport.waitFor(() -> collage.findViewById(R.id.collage_layout) != null
                && ((ViewGroup) collage.findViewById(R.id.collage_layout)).getChildCount() > 0);
        return collage;
    }

    private static float[] matrix(CollageItem cell) {
        float[] values = new float[9];
        cell.getDrawMatrix().getValues(values);
        return values;
    }

    /** The cells of the collage, in order (the layout also holds the edge handles' view). */
    private static List<CollageItem> cells(ViewGroup collageLayout) {
        List<CollageItem> cells = new ArrayList<>();
        for (int i = 0; i < collageLayout.getChildCount(); i++) {
            if (collageLayout.getChildAt(i) instanceof CollageItem) {
                cells.add((CollageItem) collageLayout.getChildAt(i));
            }
        }
        return cells;
    }

    private static List<RectF> cellRects(ViewGroup collageLayout) {
        List<RectF> rects = new ArrayList<>();
        for (CollageItem cell : cells(collageLayout)) {
            rects.add(new RectF(cell.getCurrentRect()));
        }
        return rects;
    }

    @Test
    public void editorOpensWithThePicksAndItsTemplatesChangeTheLayout() throws Exception {
        CollageActivity collage = openCollage();
        ViewGroup collageLayout = collage.findViewById(R.id.collage_layout);
        List<String> shown = new ArrayList<>();
        for (CollageItem cell : cells(collageLayout)) {
            shown.add(cell.getBitmapBean().path);
        }
        assertEquals(picks.subList(0, 3), shown);
        // the photos show at once, with no tap in between: the first cell is red
        shadowOf(Looper.getMainLooper()).idle();
        View first = (View) cells(collageLayout).get(0);
        assertTrue(first.getWidth() > 0 && first.getHeight() > 0);
        int red = pixel(collageLayout, first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
        assertTrue(Integer.toHexString(red), Color.red(red) > 200 && Color.green(red) < 60 && Color.blue(red) < 60);

        collage.findViewById(R.id.bottom_tab_item_normal_puzzle_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HorizontalListView strip = collage.findViewById(R.id.template_listview);
        assertEquals(CollageLayouts.getLayout(3).size(), strip.getAdapter().getCount());
        List<RectF> before = cellRects(collageLayout);
        View second = strip.getChildAt(1);
        tap(strip, second.getLeft() + second.getWidth() / 2f, second.getTop() + second.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(before, cellRects(collageLayout));
        AppLauncher.screenshot(collage, "collage");
        // new data of another length: the strip shows one item for each template
        ((CollageTemplateBarView) collage.findViewById(R.id.template_bar)).setData(CollageLayouts.getLayout(4));
        assertEquals(CollageLayouts.getLayout(4).size(), strip.getChildCount());
    }

    @Test
    public void cellsAreEditedByTouchAndThePopMenu() throws Exception {
        CollageActivity collage = openCollage();
        ViewGroup layout = collage.findViewById(R.id.collage_layout);
        List<CollageItem> cells = cells(layout);
        RectF left = new RectF(cells.get(0).getCurrentRect()), middle = new RectF(cells.get(1).getCurrentRect());
        float y = middle.centerY();

        // pan, then pinch and turn, the middle image inside its cell
        float[] start = matrix(cells.get(1));
        drag(layout, middle.centerX(), y, middle.centerX() + 20, y + 10);
        float[] panned = matrix(cells.get(1));
        assertEquals(start[Matrix.MTRANS_X] + 20, panned[Matrix.MTRANS_X], 2);
        // the fingers start further apart than the platform's smallest pinch span, and turn
        float x = middle.centerX();
        touch(layout, MotionEvent.ACTION_DOWN, x, y - 90);
        touch(layout, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                x, y - 90, x, y + 90);
        for (int i = 1; i <= 10; i++) {
            touch(layout, MotionEvent.ACTION_MOVE, x - 4 * i, y - 90 - 5 * i, x + 4 * i, y + 90 + 5 * i);
        }
        touch(layout, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                x - 40, y - 140, x + 40, y + 140);
        touch(layout, MotionEvent.ACTION_UP, x - 40, y - 140);
        float[] pinched = matrix(cells.get(1));
        assertTrue(Math.hypot(pinched[Matrix.MSCALE_X], pinched[Matrix.MSKEW_Y])
                > Math.hypot(panned[Matrix.MSCALE_X], panned[Matrix.MSKEW_Y]) * 1.2);
        assertNotEquals(0, pinched[Matrix.MSKEW_Y], 0.01);

        // a tap selects the left cell: the pop menu and the edge handles show
        tap(layout, left.centerX(), y);
        assertEquals(View.VISIBLE, collage.findViewById(R.id.pop_menu).getVisibility());
        // its shared edge, dragged right, widens it and narrows its neighbour
        drag(layout, left.right + 1, y, left.right + 40, y);
        assertEquals(left.right + 40, cells.get(0).getCurrentRect().right, 3);
        assertEquals(left.right + 40, cells.get(1).getCurrentRect().left, 3);

        // rotate 90, mirror and flip turn the selected image
        float[] before = matrix(cells.get(0));
        collage.findViewById(R.id.bottom_popmenu_item_rotate_layout).performClick();
        float[] rotated = matrix(cells.get(0));
        assertEquals(before[Matrix.MSCALE_X], rotated[Matrix.MSKEW_Y], 0.01);
        // a mirror turns x over, a flip y
        collage.findViewById(R.id.bottom_popmenu_item_mirror_layout).performClick();
        assertEquals(-rotated[Matrix.MSKEW_X], matrix(cells.get(0))[Matrix.MSKEW_X], 0.01);
        assertEquals(rotated[Matrix.MSKEW_Y], matrix(cells.get(0))[Matrix.MSKEW_Y], 0.01);
        collage.findViewById(R.id.bottom_popmenu_item_flip_layout).performClick();
        assertEquals(-rotated[Matrix.MSKEW_Y], matrix(cells.get(0))[Matrix.MSKEW_Y], 0.01);

        // replace: the gallery picks the fourth picture for the selected cell
        collage.findViewById(R.id.bottom_popmenu_item_replace_layout).performClick();
        pickFourth(collage);
        StoreTestSupport.waitFor(() -> picks.get(3).equals(cells(layout).get(0).getBitmapBean().path));

        // the left image, dragged onto the right cell, swaps with it
        RectF right = new RectF(cells(layout).get(2).getCurrentRect());
        drag(layout, left.centerX(), y, right.centerX(), y);
        StoreTestSupport.waitFor(() -> picks.get(3).equals(cells(layout).get(2).getBitmapBean().path));
        assertEquals(picks.get(2), cells(layout).get(0).getBitmapBean().path);

        // delete, confirmed, leaves two cells
        tap(layout, left.centerX(), y);
        collage.findViewById(R.id.bottom_popmenu_item_delete_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cells(layout).size());
        AppLauncher.screenshot(collage, "collage-edited");
    }

    /** The colour the collage shows at a point of its own. */
    /** The first view of the type in the window, breadth first. */
    private static View find(Activity activity, Class<?> type) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; ; i++) {
            View view = views.get(i);
            if (type.isInstance(view)) {
                return view;
            }
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
    }

    /** The item of a bar's list at the given position, clicked. */
    private static void clickItem(View bar, int position) {
        ((ViewGroup) bar.findViewById(R.id.recycler_view)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picture the gallery offers fourth, picked for the collage that asked for it. */
    private void pickFourth(CollageActivity collage) throws Exception {
        Intent pick = shadowOf(collage).peekNextStartedActivityForResult().intent;
        Activity gallery = launcher.follow(collage);
        galleryCells(gallery).get(3).findViewById(R.id.img).performClick();
        gallery.findViewById(R.id.select_next).performClick();
        shadowOf(collage).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    @Test
    public void ratioBorderCornersAndBackground() throws Exception {
        CollageActivity collage = openCollage();
        ViewGroup layout = collage.findViewById(R.id.collage_layout);

        // a free user meets the premium screen; once premium, the nine ratios show
        collage.findViewById(R.id.bottom_tab_item_ratio_layout).performClick();
        launcher.subscribe(collage);
        collage.findViewById(R.id.bottom_tab_item_ratio_layout).performClick();
        ViewGroup ratios = collage.findViewById(R.id.ratio_list_layout);
        assertEquals(9, ratios.getChildCount());
        for (int i = 0; i < ratios.getChildCount(); i++) {
            ArrayList<View> label = new ArrayList<>();
            ratios.getChildAt(i).findViewsWithText(label, "16:9", View.FIND_VIEWS_WITH_TEXT);
            if (!label.isEmpty()) {
                ratios.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        RectF all = new RectF(cells(layout).get(0).getCurrentRect());
        all.union(cells(layout).get(2).getCurrentRect());
        assertEquals(16 / 9f, all.width() / all.height(), 0.05f);
        collage.findViewById(R.id.edit_operation_view_done).performClick();

        // the border bar: the frame widens the gaps, the fillet rounds the corners
        collage.findViewById(R.id.bottom_tab_item_frame_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View frameBar = find(collage, FrameBarView.class), seekBar = frameBar.findViewById(R.id.collage_border_seekbar);
        CollageItem cell = cells(layout).get(0);
        RectF inner = new RectF();
        cell.getPath().computeBounds(inner, false);
        float narrow = inner.width();
        drag(seekBar, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f, seekBar.getWidth(), seekBar.getHeight() / 2f);
        cell.getPath().computeBounds(inner, false);
        assertTrue(inner.width() < narrow - 4);
        assertTrue(cell.getRegion().contains((int) inner.left + 1, (int) inner.top + 1));
        clickItem(frameBar.findViewById(R.id.tab_layout), 1);
        drag(seekBar, 0, seekBar.getHeight() / 2f, seekBar.getWidth(), seekBar.getHeight() / 2f);
        cell.getPath().computeBounds(inner, false);
        assertFalse(cell.getRegion().contains((int) inner.left + 1, (int) inner.top + 1));
        collage.findViewById(R.id.edit_operation_view_done).performClick();
        // both changed again and cancelled: the corners are round again
        collage.findViewById(R.id.bottom_tab_item_frame_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickItem(frameBar.findViewById(R.id.tab_layout), 0);
        drag(seekBar, seekBar.getWidth(), seekBar.getHeight() / 2f, 0, seekBar.getHeight() / 2f);
        clickItem(frameBar.findViewById(R.id.tab_layout), 1);
        drag(seekBar, seekBar.getWidth(), seekBar.getHeight() / 2f, 0, seekBar.getHeight() / 2f);
        cell.getPath().computeBounds(inner, false);
        assertTrue(cell.getRegion().contains((int) inner.left + 1, (int) inner.top + 1));
        collage.findViewById(R.id.edit_operation_view_cancel).performClick();
        cell.getPath().computeBounds(inner, false);
        assertFalse(cell.getRegion().contains((int) inner.left + 1, (int) inner.top + 1));

        // the background: a colour of the list, then an own photo, shows between the cells
        RectF left = cells(layout).get(0).getCurrentRect();
        float gapX = left.right, gapY = left.centerY();
        collage.findViewById(R.id.bottom_tab_item_background_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View backgroundBar = find(collage, BackgroundBarView2.class);
        ((ViewGroup) backgroundBar.findViewById(R.id.filter_listview)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLACK, pixel(layout, gapX, gapY));
        AppLauncher.screenshot(collage, "collage-background");
        clickItem(backgroundBar.findViewById(R.id.tab_layout), 1);
        pickFourth(collage);
        StoreTestSupport.waitFor(() -> pixel(layout, gapX, gapY) == Color.YELLOW);
        collage.findViewById(R.id.edit_operation_view_done).performClick();
        AppLauncher.screenshot(collage, "collage-framed");
    }

    /** Save, and the full-screen ad it may show closed: returns the screen it opens next. */
    public Activity save(CollageActivity collage) throws Exception {
        collage.findViewById(R.id.save).performClick();
        StoreTestSupport.waitFor(() -> shadowOf(collage).peekNextStartedActivity() != null);
        if (SuggestActivity.class.getName().equals(
                shadowOf(collage).peekNextStartedActivity().getComponent().getClassName())) {
            launcher.follow(collage).findViewById(R.id.ad_close).performClick();
            StoreTestSupport.waitFor(() -> shadowOf(collage).peekNextStartedActivity() != null);
        }
        return launcher.follow(collage);
    }

    @Test
    public void saveWritesAJpegIntoTheGalleryAndOpensTheShareScreen() throws Exception {
        CollageActivity collage = openCollage();

        // exit asks first: cancelled, the editor stays
        collage.findViewById(R.id.exit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_cancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(collage.isFinishing());

        Activity share = save(collage);
        assertEquals(ShareActivity.class, share.getClass());
        Uri saved = share.getIntent().getParcelableExtra("share_uri");
        File file;
        try (Cursor row = collage.getContentResolver().query(saved, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            assertTrue(row.moveToFirst());
            file = new File(row.getString(0));
        }
        assertTrue(file.getPath().startsWith(launcher.photos.getPath()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(options.outWidth, options.outHeight);

        // a second save within the minute of the ad shows none, and ends on the share screen too
        collage.findViewById(R.id.save).performClick();
        StoreTestSupport.waitFor(() -> shadowOf(collage).peekNextStartedActivity() != null);
        assertEquals(ShareActivity.class, launcher.follow(collage).getClass());

        // exit, confirmed, closes the editor
        collage.findViewById(R.id.exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(collage.isFinishing());
    }
}
