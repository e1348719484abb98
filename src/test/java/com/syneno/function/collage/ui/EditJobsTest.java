package com.syneno.function.collage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syneno.AppLauncher;
import com.syneno.R;
import com.syneno.billing.BillingActivity;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.ui.view.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditJobsTest {
    private AppLauncher launcher;
    private CollageActivity collage;

    @Before
    public void openCollage() throws Exception {
        launcher = new AppLauncher(null);
        launcher.pictures();
        Activity gallery = launcher.launchAgain();
        ShadowLooper.idleMainLooper();
        List<GalleryCellItem> cells = new ArrayList<>();
        find(gallery.getWindow().getDecorView(), GalleryCellItem.class, cells);
        for (int i = 0; i < 2; i++) {
            cells.get(i).findViewById(R.id.img).performClick();
        }
        gallery.findViewById(R.id.select_next).performClick();
        collage = (CollageActivity) launcher.follow(gallery);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        launcher.stop();
    }

    static <T> void find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** A tap of the finger at x, y in the view's own coordinates. */
    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The colour at the middle of the view, as drawn. */
    static int middle(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    private void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    @Test
    public void filtersChangeTheCellsAndTheSliderSetsTheirIntensity() throws Exception {
        View cell = collage.findViewById(R.id.collage_layout);
        cell = ((ViewGroup) cell).getChildAt(0);
        int before = middle(cell);
        collage.findViewById(R.id.bottom_tab_item_filter_layout).performClick();
        HorizontalListView list = (HorizontalListView) collage.findViewById(R.id.collage_filter_listview);
        idle();
        assertEquals(18, list.getAdapter().getCount());
        AppLauncher.screenshot(collage, "edit-filters");
        View item = list.getChildAt(1);
        tap(list, item.getLeft() + item.getWidth() / 2f, item.getHeight() / 2f);
        idle();
        int filtered = middle(cell);
        assertNotEquals(before, filtered);
        AppLauncher.screenshot(collage, "edit-filtered");
        // a second tap on the chosen filter opens its intensity slider
        tap(list, item.getLeft() + item.getWidth() / 2f, item.getHeight() / 2f);
        idle();
        View slider = collage.findViewById(R.id.collage_border_seekbar);
        assertEquals(View.VISIBLE, ((View) slider.getParent()).getVisibility());
        tap(slider, slider.getWidth() / 4f, slider.getHeight() / 2f);
        idle();
        int half = middle(cell);
        assertNotEquals(filtered, half);
        assertNotEquals(before, half);
        AppLauncher.screenshot(collage, "edit-filter-intensity");

        // past the first five, a filter is locked: a free user goes to the premium screen
        collage.findViewById(R.id.edit_operation_view_done).performClick();
        collage.findViewById(R.id.bottom_tab_item_filter_layout).performClick();
        idle();
        touch(list, MotionEvent.ACTION_DOWN, 300, 40);
        touch(list, MotionEvent.ACTION_MOVE, 200, 40);
        touch(list, MotionEvent.ACTION_MOVE, 20, 40);
        touch(list, MotionEvent.ACTION_UP, 20, 40);
        View locked = list.getChildAt(7);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.filter_item_lock).getVisibility());
        tap(list, locked.getLeft() - list.getScrollX() + locked.getWidth() / 2f, 40);
        assertEquals(BillingActivity.class.getName(),
                shadowOf(collage).getNextStartedActivity().getComponent().getClassName());
    }
}
