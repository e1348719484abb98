package com.syneno.function.collage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syneno.AppLauncher;
import com.syneno.R;
import com.syneno.function.collage.layout.CollageLayouts;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.store.StoreTestSupport;
import com.syneno.ui.view.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 15-18: the collage editor, reached from the launcher through the gallery's picks. */
@RunWith(RobolectricTestRunner.class)
public class CollageJobsTest {
    private AppLauncher launcher;
    /** The pictures, newest first: the first three are picked, the fourth replaces one. */
    private final List<String> picks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        launcher = new AppLauncher(null);
        long now = System.currentTimeMillis();
        // one day, so the three cells share the first row of the small test screen
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < colors.length; i++) {
            picks.add(launcher.picture("Camera/" + i + ".jpg", colors[i], now - i * 1000).getPath());
        }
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
            cells(gallery.getWindow().getDecorView(), found);
            return found.size() == 4;
        });
        return found;
    }

    private static void cells(View view, List<GalleryCellItem> found) {
        if (view instanceof GalleryCellItem && view.isShown()) {
            found.add((GalleryCellItem) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** From the launcher: the gallery, its three cells tapped, Next: the collage editor, loaded. */
    private CollageActivity openCollage() throws Exception {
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

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** One finger, or two with the second at x2, y2; a time that only grows keeps taps short. */
    private static void touch(View view, int action, float... xy) {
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
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger drawn in steps from one point to another. */
    private static void drag(View view, float x, float y, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        shadowOf(Looper.getMainLooper()).idle();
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
        Intent pick = shadowOf(collage).peekNextStartedActivityForResult().intent;
        Activity gallery = launcher.follow(collage);
        galleryCells(gallery).get(3).findViewById(R.id.img).performClick();
        gallery.findViewById(R.id.select_next).performClick();
        shadowOf(collage).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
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
}
