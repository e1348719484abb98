/*
 * Runs the whole app up to the collage editor with two gallery photos, then exercises its editing
 * tabs through taps and drags: filters and their intensity, the freestyle layout, stickers with
 * their cut-out editor, the doodle tool and the text tool. Every test starts from openCollage,
 * which picks the first two gallery cells and follows the Next button to the collage activity;
 * stop shuts the launcher down after each test. Results are read back as drawn pixels through
 * AppLauncher helpers, or from the item models the views hold. Steps are separated by idle(),
 * which both advances the main looper and sleeps in real time, so decoding, filtering and
 * animation have finished before anything is checked.
 */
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.syneno.AppLauncher;
import com.syneno.R;
import com.syneno.function.edit.TextSticker;
import com.syneno.billing.BillingActivity;
import com.syneno.function.edit.StickerItem;
import com.syneno.function.edit.ui.MediaContainerView;
import com.syneno.function.edit.ui.StickerSettingView;
import com.syneno.function.edit.ui.TextBarView;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.store.StoreTestSupport;
import com.syneno.ui.view.CustomRadioButton;
import com.syneno.ui.view.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditJobsTest {
    private AppLauncher launcher;
    private CollageActivity collage;

    @Before
    public void openCollage() throws Exception {
        // Photos are put in place before the app is launched, so the gallery has cells to list.
        launcher = new AppLauncher(null);
        launcher.pictures();
        Activity gallery = launcher.launchAgain();
        ShadowLooper.idleMainLooper();
        // Cells are taken in view-tree order; the first two are the photos the collage receives.
        List<GalleryCellItem> cells = views(gallery.getWindow().getDecorView(), GalleryCellItem.class);
        for (int i = 0; i < 2; i++) {
            cells.get(i).findViewById(R.id.img).performClick();
        }
        gallery.findViewById(R.id.select_next).performClick();
        // follow returns the activity the gallery started, which the cast shows is the collage
        // editor.
        collage = (CollageActivity) launcher.follow(gallery);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        launcher.stop();
    }

    /** Lets a second pass: background work ends and animations settle. */
    private void idle() throws InterruptedException {
        // Twenty rounds advance the looper by 50 ms each, 1 s of scheduled time, while sleeping 25
        // ms each, half a second of real time, so other threads can post their results.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    @Test
    public void filtersChangeTheCellsAndTheSliderSetsTheirIntensity() throws Exception {
        // The first child of the collage layout is the first cell; its centre pixel is the
        // reference the filter must change.
        View cell = collage.findViewById(R.id.collage_layout);
        cell = ((ViewGroup) cell).getChildAt(0);
        int before = pixel(cell, cell.getWidth() / 2, cell.getHeight() / 2);
        collage.findViewById(R.id.bottom_tab_item_filter_layout).performClick();
        HorizontalListView list = (HorizontalListView) collage.findViewById(R.id.collage_filter_listview);
        idle();
        // Once loaded, the filter list must hold 18 entries.
        assertEquals(18, list.getAdapter().getCount());
        AppLauncher.screenshot(collage, "edit-filters");
        View item = list.getChildAt(1);
        // Taps the second entry (index 1) at its centre; y is relative to the list, so half the
        // item height is its middle.
        tap(list, item.getLeft() + item.getWidth() / 2f, item.getHeight() / 2f);
        idle();
        int filtered = pixel(cell, cell.getWidth() / 2, cell.getHeight() / 2);
        assertNotEquals(before, filtered);
        AppLauncher.screenshot(collage, "edit-filtered");
        // a second tap on the chosen filter opens its intensity slider
        tap(list, item.getLeft() + item.getWidth() / 2f, item.getHeight() / 2f);
        idle();
        View slider = collage.findViewById(R.id.collage_border_seekbar);
        assertEquals(View.VISIBLE, ((View) slider.getParent()).getVisibility());
        // A tap at a quarter of the slider's width sets a partial intensity, which must differ
        // both from full strength and from the unfiltered pixel.
        tap(slider, slider.getWidth() / 4f, slider.getHeight() / 2f);
        idle();
        int half = pixel(cell, cell.getWidth() / 2, cell.getHeight() / 2);
        assertNotEquals(filtered, half);
        assertNotEquals(before, half);
        AppLauncher.screenshot(collage, "edit-filter-intensity");

        // past the first five, a filter is locked: a free user goes to the premium screen
        collage.findViewById(R.id.edit_operation_view_done).performClick();
        collage.findViewById(R.id.bottom_tab_item_filter_layout).performClick();
        idle();
        // A swipe from x = 300 to x = 20 scrolls the list left past the early entries before child
        // 7 is read.
        touch(list, MotionEvent.ACTION_DOWN, 300, 40);
        touch(list, MotionEvent.ACTION_MOVE, 200, 40);
        touch(list, MotionEvent.ACTION_MOVE, 20, 40);
        touch(list, MotionEvent.ACTION_UP, 20, 40);
        View locked = list.getChildAt(7);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.filter_item_lock).getVisibility());
        // The item's left edge less the list's scrollX gives the point inside the list where the
        // locked item is shown; y = 40 is the height the swipe used.
        tap(list, locked.getLeft() - list.getScrollX() + locked.getWidth() / 2f, 40);
        assertEquals(BillingActivity.class.getName(),
                shadowOf(collage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freestyleLaysThePhotosOutAsLooseItems() throws Exception {
        collage.findViewById(R.id.bottom_tab_item_freestyle_layout).performClick();
        idle();
        MediaContainerView freestyle = (MediaContainerView) collage.findViewById(R.id.freestyle_layout);
        assertEquals(View.VISIBLE, freestyle.getVisibility());
        // Both collage photos become freestyle items.
        assertEquals(2, freestyle.getBeanSize());
        AppLauncher.screenshot(collage, "edit-freestyle");
        // the red photo is the first item: a user sees it where it lies
        StickerItem red = freestyle.getBeans().get(0);
        RectF at = new RectF(red.getRect());
        // The item's rect is in the container's own coordinates, so its centre is where the red
        // photo must show.
        int seen = pixel(freestyle, at.centerX(), at.centerY());
        assertTrue(Color.red(seen) > 240 && Color.green(seen) < 16);

        // drag it, then tap it: the pop menu turns it by 90 degrees
        touch(freestyle, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY());
        // Moves of (20, 10) and then (40, 20) from the down point; the item must end centred 40
        // right and 20 down, within 1 px.
        touch(freestyle, MotionEvent.ACTION_MOVE, at.centerX() + 20, at.centerY() + 10);
        touch(freestyle, MotionEvent.ACTION_MOVE, at.centerX() + 40, at.centerY() + 20);
        touch(freestyle, MotionEvent.ACTION_UP, at.centerX() + 40, at.centerY() + 20);
        assertEquals(at.centerX() + 40, red.getRect().centerX(), 1);
        assertEquals(at.centerY() + 20, red.getRect().centerY(), 1);
        // A tap on the moved item, rather than a drag, is what opens the pop menu.
        tap(freestyle, red.getRect().centerX(), red.getRect().centerY());
        idle();
        assertEquals(View.VISIBLE, collage.findViewById(R.id.pop_menu).getVisibility());
        // Rotation is read before rotating, so the check holds whatever angle the item started at.
        float turned = red.getRotation();
        collage.findViewById(R.id.bottom_popmenu_item_rotate_layout).performClick();
        idle();
        assertEquals(turned + 90, red.getRotation(), 1);
        AppLauncher.screenshot(collage, "edit-freestyle-turned");
    }

    @Test
    public void stickersAreAddedMovedTurnedDeletedAndEditedInTheCutOutEditor() throws Exception {
        collage.findViewById(R.id.bottom_tab_item_sticker_layout).performClick();
        LinearLayout tabs = (LinearLayout) collage.findViewById(R.id.emoji_tabs);
        // Waits until more than one tab has appeared, then opens the second tab, index 1.
        StoreTestSupport.waitFor(() -> tabs.getChildCount() > 1);
        tabs.getChildAt(1).performClick();
        idle();
        AppLauncher.screenshot(collage, "edit-stickers");
        ViewPager pager = (ViewPager) collage.findViewById(R.id.emoji_pager);
        List<GridView> grids = views(pager, GridView.class);
        // Of the pager's grids, the one shown is the grid whose page starts at the pager's current
        // scroll position.
        GridView grid = grids.stream().filter(g -> ((View) g.getParent()).getLeft() == pager.getScrollX())
                .findFirst().get();
        // Clicking the first grid item adds that sticker to the layer and makes it the current
        // bean.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        MediaContainerView stickers = (MediaContainerView) collage.findViewById(R.id.collage_container_view);
        assertEquals(1, stickers.getBeanSize());
        StickerItem sticker = stickers.getCurrentBean();
        // the layer slides up with the top bar; its items' rects are in the screen's places less that
        float ty = stickers.getTranslationY();
        // r is the sticker rect moved into the layer view's touch coordinates by adding the
        // translation.
        RectF r = new RectF(sticker.getRect());
        r.offset(0, ty);
        AppLauncher.screenshot(collage, "edit-sticker-added");

        drag(stickers, r.centerX(), r.centerY(), r.centerX() + 30, r.centerY() + 20);
        // drag works in touch coordinates, while the stored rect stays in layer coordinates, hence
        // the - ty on the y check.
        assertEquals(r.centerX() + 30, sticker.getRect().centerX(), 1);
        assertEquals(r.centerY() + 20 - ty, sticker.getRect().centerY(), 1);
        // the bottom-right handle pulled to straight below at twice the distance: twice as big, turned
        r = new RectF(sticker.getRect());
        r.offset(0, ty);
        // far is the rect's diagonal, twice the distance from centre to corner, so taking the
        // corner handle to far below the centre doubles the size.
        float far = (float) Math.hypot(r.width(), r.height());
        // The drag starts 1 px in from the corner on both axes, about 1.41 px (the square root of
        // 2) nearer the centre, so the end point is pulled in by the same amount to keep the ratio
        // exactly 2.
        drag(stickers, r.right - 1, r.bottom - 1, r.centerX(), r.centerY() + far - 1.41f);
        assertEquals(2 * r.width(), sticker.getRect().width(), 4);
        // The corner of a square sticker lies 45 degrees off straight down from its centre, so
        // moving it there turns the sticker by 45 degrees; abs accepts either direction.
        assertEquals(45, Math.abs(sticker.getRotation()), 1);
        AppLauncher.screenshot(collage, "edit-sticker-turned");
        // the top-left handle (turned with it) deletes it
        float[] corner = {sticker.getRect().left + 1, sticker.getRect().top + 1};
        Matrix turn = new Matrix();
        turn.setRotate(sticker.getRotation(), sticker.getRect().centerX(), sticker.getRect().centerY());
        turn.mapPoints(corner);
        tap(stickers, corner[0], corner[1] + ty);
        assertEquals(0, stickers.getBeanSize());

        // a new one; its bottom-left handle opens the cut-out editor
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        sticker = stickers.getCurrentBean();
        r = new RectF(sticker.getRect());
        r.offset(0, ty);
        // Tapping just inside the bottom-left corner hits that handle.
        tap(stickers, r.left + 1, r.bottom - 1);
        idle();
        List<StickerSettingView> settings = views(collage.getWindow().getDecorView(), StickerSettingView.class);
        View setting = settings.get(0);
        assertEquals(View.VISIBLE, setting.getVisibility());
        AppLauncher.screenshot(collage, "edit-sticker-cutout");

        // the eraser (the tab it opens on) clears a stroke across the sticker; undo puts it back
        ty = stickers.getTranslationY();
        r = new RectF(sticker.getRect());
        r.offset(0, ty);
        // Before erasing, the sticker's bitmap is opaque where the stroke will pass.
        assertEquals(255, alphaOnTheStroke(sticker));
        stroke(stickers, r);
        assertEquals(0, alphaOnTheStroke(sticker));
        AppLauncher.screenshot(collage, "edit-sticker-erased");
        collage.findViewById(R.id.sticker_undo).performClick();
        assertEquals(255, alphaOnTheStroke(sticker));
        // the pen paints the erased part back, and reset undoes every stroke
        List<RecyclerView> tools = views(setting.findViewById(R.id.tab_layout), RecyclerView.class);
        // Erases again, so the pen chosen next (tool 1) has a cleared part to paint.
        stroke(stickers, r);
        tools.get(0).getChildAt(1).performClick();
        stroke(stickers, r);
        assertEquals(255, alphaOnTheStroke(sticker));
        // Back to tool 0, the eraser, for one more stroke that reset must undo as well.
        tools.get(0).getChildAt(0).performClick();
        stroke(stickers, r);
        collage.findViewById(R.id.sticker_reset).performClick();
        assertEquals(255, alphaOnTheStroke(sticker));
        // the adjust tab: saturation greys it, alpha fades it
        tools.get(0).getChildAt(2).performClick();
        idle();
        RectF at = sticker.getRect();
        int seen = pixel(stickers, at.centerX(), at.top + at.height() / 4);
        View saturation = setting.findViewById(R.id.seekbar_saturation);
        // A tap at x = 0 sets saturation to its minimum, which must narrow the red minus blue gap
        // of the drawn pixel.
        tap(saturation, 0, saturation.getHeight() / 2f);
        int grey = pixel(stickers, at.centerX(), at.top + at.height() / 4);
        assertTrue(Color.red(grey) - Color.blue(grey) < Color.red(seen) - Color.blue(seen));
        View alpha = setting.findViewById(R.id.seekbar_alpha);
        // A tap at a quarter of the alpha bar must bring the drawn alpha below full.
        tap(alpha, alpha.getWidth() / 4f, alpha.getHeight() / 2f);
        assertTrue(Color.alpha(pixel(stickers, at.centerX(), at.top + at.height() / 4)) < 255);
        AppLauncher.screenshot(collage, "edit-sticker-adjusted");
    }

    /** A finger drawn across the upper half of the sticker, r in screen places. */
    private static void stroke(View stickers, RectF r) {
        // The stroke runs at a quarter of the height, from a quarter to three quarters of the
        // width, so it crosses the bitmap point that alphaOnTheStroke samples.
        drag(stickers, r.left + r.width() / 4, r.top + r.height() / 4, r.right - r.width() / 4, r.top + r.height() / 4);
    }

    /** The sticker's own alpha where stroke passes, midway. */
    private static int alphaOnTheStroke(StickerItem sticker) {
        Bitmap b = sticker.getBitmap();
        // Reads the bitmap itself, not the screen, at half width and quarter height: the middle of
        // the stroke when the bitmap fills the rect.
        return Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 4));
    }

    @Test
    public void aDoodleIsDrawnAndConfirmedAsASticker() throws Exception {
        collage.findViewById(R.id.bottom_tab_item_graffiti_layout).performClick();
        idle();
        View doodle = collage.findViewById(R.id.graffiti_view);
        assertEquals(View.VISIBLE, doodle.getVisibility());
        // purple, a plain colour brush, draws two strokes over the photos
        int ink = 0xFF9C27B0;
        // Clicks every brush whose colour is exactly the ink value.
        for (CustomRadioButton brush : views(collage.findViewById(R.id.brushes_grop), CustomRadioButton.class)) {
            if (brush.getColor() == ink) {
                brush.performClick();
            }
        }
        // the first starts just below the collage's top edge, and shows there while drawing
        int[] at = new int[2], cell = new int[2];
        // Both positions are window coordinates, so their difference is the first cell's top
        // inside the doodle view; the first stroke starts 10 px below it.
        doodle.getLocationInWindow(at);
        ((ViewGroup) collage.findViewById(R.id.collage_layout)).getChildAt(0).getLocationInWindow(cell);
        float top = cell[1] - at[1] + 10;
        // The first stroke goes from a quarter of the width, just under the collage top, to three
        // quarters across at mid height; the second runs level at two thirds of the height.
        drag(doodle, doodle.getWidth() / 4f, top, doodle.getWidth() * 3 / 4f, doodle.getHeight() / 2f);
        drag(doodle, doodle.getWidth() / 3f, doodle.getHeight() * 2 / 3f, doodle.getWidth() * 2 / 3f, doodle.getHeight() * 2 / 3f);
        idle();
        // Ink bounds before confirming, relative to the first cell, for comparison with the bounds
        // after the doodle becomes a sticker.
        Rect drawn = inkOverThePhotos(ink);
        collage.findViewById(R.id.edit_operation_view_done).performClick();
        idle();
        MediaContainerView stickers = (MediaContainerView) collage.findViewById(R.id.collage_container_view);
        assertEquals(1, stickers.getBeanSize());
        // The confirmed doodle becomes the single bean, with type 6.
        assertEquals(6, stickers.getBeans().get(0).getType());
        AppLauncher.screenshot(collage, "edit-doodle");
        // the sticker covers the strokes where they were drawn over the photos
        Rect kept = inkOverThePhotos(ink);
        assertFalse(drawn.isEmpty());
        // Only top, left and bottom are compared, within 2 px; both rects appear in the message
        // when a check fails.
        assertEquals(drawn.toString() + " " + kept, drawn.top, kept.top, 2);
        assertEquals(drawn.toString() + " " + kept, drawn.left, kept.left, 2);
        assertEquals(drawn.toString() + " " + kept, drawn.bottom, kept.bottom, 2);
    }

    /** Where the window shows the ink colour, against the first cell's place in the window. */
    private Rect inkOverThePhotos(int ink) {
        View root = collage.getWindow().getDecorView();
        // Draws the whole decor view and scans every pixel; only exact matches to the ink colour
        // count, so blended stroke edges are left out.
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        int[] cell = new int[2];
        ((ViewGroup) collage.findViewById(R.id.collage_layout)).getChildAt(0).getLocationInWindow(cell);
        Rect found = null;
        for (int y = 0; y < window.getHeight(); y++) {
            for (int x = 0; x < window.getWidth(); x++) {
                if (window.getPixel(x, y) != ink) {
                    continue;
                }
                if (found == null) {
                    // The first hit seeds a zero-size rect at that point and union then grows it;
                    // every point is offset so that the first cell's top-left is the origin.
                    found = new Rect(x - cell[0], y - cell[1], x - cell[0], y - cell[1]);
                }
                found.union(x - cell[0], y - cell[1]);
            }
        }
        // An empty Rect stands for no match, so callers can test isEmpty instead of null.
        return found != null ? found : new Rect();
    }

    @Test
    public void theTextTabAddsATextThatIsTypedStyledAndColoured() throws Exception {
        collage.findViewById(R.id.bottom_tab_item_text_layout).performClick();
        // Opening the text tab makes a text sticker, carrying the default string, the current
        // bean.
        idle();
        MediaContainerView stickers = (MediaContainerView) collage.findViewById(R.id.collage_container_view);
        TextSticker text = (TextSticker) stickers.getCurrentBean();
        assertEquals(collage.getString(R.string.default_string), text.getText());
        int mode = text.getStyleMode();
        collage.findViewById(R.id.text_style).performClick();
        idle();
        // Pressing the style button must change the style mode from the one read before.
        assertNotEquals(mode, ((TextSticker) stickers.getCurrentBean()).getStyleMode());

        // a tap on the text opens the input window: what is typed and confirmed becomes the text
        float ty = stickers.getTranslationY();
        RectF r = new RectF(text.getRect());
        // The tap goes to the text's centre plus the layer's translation, which is its place in
        // touch coordinates.
        tap(stickers, r.centerX(), r.centerY() + ty);
        idle();
        List<TextBarView> bars = views(collage.getWindow().getDecorView(), TextBarView.class);
        TextBarView bar = bars.get(0);
        assertTrue(bar.editText.isAttachedToWindow());
        // confirm is found from the root of the edit text's own window, where the input bar is
        // shown, rather than from the activity.
        bar.editText.setText("Hello");
        ((View) bar.editText.getParent()).getRootView().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("Hello", text.getText());
        // After confirming, the input bar's edit text is no longer attached.
        assertTrue(!bar.editText.isAttachedToWindow());
        // the colour tab's second colour colours it
        Bitmap plain = text.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        List<RecyclerView> tabs = views(bar.findViewById(R.id.tab_layout), RecyclerView.class);
        // Tab 1 of the text bar brings up the colour list; child 2 of that list is the colour
        // picked.
        tabs.get(0).getChildAt(1).performClick();
        idle();
        RecyclerView colours = (RecyclerView) bar.findViewById(R.id.graffito_popup_brushes_colors);
        assertEquals(View.VISIBLE, colours.getVisibility());
        colours.getChildAt(2).performClick();
        idle();
        // The picked colour is recorded as layer index 2, and the rendered bitmap must change.
        assertEquals(2, text.getLayerIndex());
        assertTrue(!plain.sameAs(text.getBitmap()));
        AppLauncher.screenshot(collage, "edit-text");
    }
}
