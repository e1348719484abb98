/*
 * Drives one collage layout directly inside a bare host activity, without the rest of the editor,
 * to check three things: dragging a shared cell edge, how ratio, spacing and corner rounding reach
 * the cell paths and drawn pixels, and the size of the saved JPEG. setUp gives the layout two
 * solid 400x300 bitmaps with matching beans and the first two-cell template, then lays it out at
 * 1000x1000, so every test starts with two 500-wide cells. Gestures are synthetic events sent
 * through dispatchTouchEvent. The helpers read the cells back as layout children in template
 * order.
 */
package com.syneno.function.collage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.syneno.bean.BitmapBean;
import com.syneno.function.collage.layout.AspectRatio;
import com.syneno.function.collage.layout.CollageLayouts;
import com.syneno.function.view.MediaQueries;
import com.syneno.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CollageRelativeLayoutTest {
    /**
     * Side of the square the layout is measured and laid out at; the cell rectangles asserted
     * below are in these pixels, so the template edge at 0.5 lands at x = 500.
     */
    private static final int SIZE = 1000;
    private CollageHostActivity host;
    private CollageRelativeLayout layout;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(CollageHostActivity.class).setup().get();
        layout = new CollageRelativeLayout(host);
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        ArrayList<BitmapBean> beans = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            // Red is added first and ends up in cell 0, which the centre-pixel check in
            // ratioBorderAndCornerReachTheCellPaths relies on.
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            bitmaps.add(bitmap);
            BitmapBean bean = new BitmapBean();
            // Paths are built from the colour int, e.g. Color.RED gives "/photo/-65536.jpg", so
            // the two beans get distinct paths.
            bean.path = "/photo/" + color + ".jpg";
            beans.add(bean);
        }
        layout.setSourceBitmaps(bitmaps);
        layout.setSourceBitmapBeans(beans);
        // the first two-photo template: two cells side by side, sharing the edge x = 0.5
        layout.setTemplet(CollageLayouts.getLayout(2).get(0));
        host.setContentView(layout, new android.view.ViewGroup.LayoutParams(SIZE, SIZE));
        settle();
        // Guards every test: if the template or the layout pass differed, cell 0 would not be
        // exactly half of 1000 wide.
        assertEquals(SIZE / 2, ((View) cell(0)).getWidth());
    }

    /** One layout pass, as a window's first: the cells it builds are laid out in it. */
    private void settle() {
        // Runs whatever has been posted to the main looper before the pass, so that posted work is
        // done before measure and layout.
        shadowOf(Looper.getMainLooper()).idle();
        layout.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, SIZE, SIZE);
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event is recycled right after
        // dispatch, so it must not be kept.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    private CollageItem cell(int index) {
        return (CollageItem) layout.getChildAt(index);
    }

    private RectF pathBounds(int index) {
        RectF bounds = new RectF();
        // With exact = false the bounds come from the path's control points, which can be looser
        // than the drawn outline on curves.
        cell(index).getPath().computeBounds(bounds, false);
        return bounds;
    }

    @Test
    public void draggingASharedEdgeMovesBothNeighboursAndStaysInBounds() {
        // a tap selects the left cell and shows its handles
        touch(MotionEvent.ACTION_DOWN, 250, 500);
        touch(MotionEvent.ACTION_UP, 250, 500);
        // host.selected holds the cell the activity was told was tapped; it must be the very same
        // instance as cell 0.
        assertSame(cell(0), host.selected);

        // the handle of the shared edge sits at its middle
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        // Moving 100 px right shifts the shared edge from 500 to 600: the left cell grows to 600
        // wide and the right cell shrinks to 400, both at full height.
        touch(MotionEvent.ACTION_MOVE, 600, 500);
        assertEquals(new RectF(0, 0, 600, SIZE), cell(0).getCurrentRect());
        assertEquals(new RectF(600, 0, SIZE, SIZE), cell(1).getCurrentRect());

        // too close to the outer edge, and past it: the edge stays where it was
        touch(MotionEvent.ACTION_MOVE, 990, 500);
        // At 990 the right cell would be only 10 px wide, and at 1200 the edge would leave the
        // layout; the asserts show both moves refused, with the edge still at 600.
        touch(MotionEvent.ACTION_MOVE, 1200, 500);
        touch(MotionEvent.ACTION_UP, 1200, 500);
        assertEquals(new RectF(0, 0, 600, SIZE), cell(0).getCurrentRect());
        assertEquals(new RectF(600, 0, SIZE, SIZE), cell(1).getCurrentRect());
    }

    @Test
    public void ratioBorderAndCornerReachTheCellPaths() {
        // Before any ratio change each cell spans half the width and the full 1000 height.
        assertEquals(new RectF(0, 0, 500, SIZE), pathBounds(0));

        // With 2:1 the collage becomes 1000 wide by 500 high, so each of the two cells is a 500 x
        // 500 square.
        layout.setRatio(AspectRatio.TWO_TO_ONE);
        assertEquals(new RectF(0, 0, 500, 500), pathBounds(0));
        assertEquals(new RectF(500, 0, SIZE, 500), pathBounds(1));

        // A spacing of 50 insets every side of the cell path, leaving it strictly inside its 500 x
        // 500 slot.
        layout.setDistanceProgress(50);
        RectF spaced = pathBounds(0);
        assertTrue(spaced.left > 0 && spaced.top > 0 && spaced.right < 500 && spaced.bottom < 500);

        // One pixel in from the inset corner is inside the square-cornered region; full rounding
        // must then cut that point out.
        assertTrue(cell(0).getRegion().contains((int) spaced.left + 1, (int) spaced.top + 1));
        layout.setRoundProgress(100);
        assertFalse(cell(0).getRegion().contains((int) spaced.left + 1, (int) spaced.top + 1));
        // and the cell shows it: its corner is left empty, its middle shows the photo
        settle();
        View view = (View) cell(0);
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Pixel (1, 1) of the view lies in the rounded-off corner and stays fully transparent,
        // while the centre shows cell 0's red bitmap unchanged.
        assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));
        assertEquals(Color.RED, drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2));
    }

    @Test
    public void savedJpegHasTheSizeTheRatioGives() throws IOException {
        layout.setRatio(AspectRatio.SIXTEEN_TO_NINE);
        // Only the proportion of the output size is checked, as width over height within 0.01 of
        // 16/9.
        Rect size = layout.getOutputSize();
        assertEquals(16 / 9f, size.width() / (float) size.height(), 0.01f);

        // the media store stand-in serves another folder: only the file itself is checked here
        MediaProvider.setRoot(host.getCacheDir());
        // Registers the provider class under the media store authority, so media store calls made
        // during the save reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // A one-element array lets the anonymous callback write the saved path back to the test.
        final String[] saved = new String[1];
        String path = new File(host.getExternalFilesDir(null), "collage.jpg").getPath();
        // The assert right after this call needs onSaved to have run by the time saveBitmap
        // returns.
        assertTrue(MediaQueries.saveBitmap(host, layout.getCollageBitmap(), FileUtils.generateFileName(), path,
                new FileUtils.SaveCallback() {
                    @Override
                    public void onSaved(String savedPath, Uri uri, int position) {
                        saved[0] = savedPath;
                    }
                }));
        assertEquals(path, saved[0]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: outWidth, outHeight and outMimeType are filled without decoding
        // any pixels.
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(size.width(), options.outWidth);
        assertEquals(size.height(), options.outHeight);
    }
}
