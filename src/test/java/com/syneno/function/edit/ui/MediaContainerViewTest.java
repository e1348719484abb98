/*
 * Drives a MediaContainerView on a 1000 by 1000 layout with synthetic touches and reads each
 * sticker's rect, rotation and bitmap back. A sticker is added and then moved, scaled and rotated
 * by its corner handle and deleted by another; the edit handle enters paint mode, where eraser and
 * pen strokes change bitmap pixels and undo restores them. Text stickers are re-rendered by style
 * and text changes. A doodle stroke captured from a GraffitoView becomes an image item at the
 * stroke's screen position.
 */
package com.syneno.function.edit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.syneno.bean.EmojiBean;
import com.syneno.function.edit.StickerItem;
import com.syneno.function.edit.TextSticker;
import com.syneno.function.graffiti.GraffitoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaContainerViewTest {
    /**
     * A fresh container for each case, laid out before any sticker is added so that new items
     * centre on 500,500.
     */
    private MediaContainerView container;

    @Before
    public void setUp() {
        container = new MediaContainerView(RuntimeEnvironment.getApplication());
        layout(container);
    }

    /**
     * Exact 1000 by 1000 specs give a fixed frame, so every screen coordinate in the cases below
     * is predictable.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 1000);
    }

    /**
     * Events have down and event time 0 and are fed to onTouchEvent directly, bypassing dispatch;
     * each is recycled after use.
     */
    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    /**
     * A move to the midpoint before the move to the end point gives the gesture an intermediate
     * step, as a real finger would.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * The 200 by 200 emoji lands centred in the 1000 square, at 400,400 to 600,600, and becomes
     * the current bean.
     */
    private StickerItem addSticker() {
        container.addEmojiBean(new EmojiBean("com.syneno.plugins.sticker.inside.emoji", "emoji/smile.png",
                "smile", 200, 200, "emoji"));
        return container.getCurrentBean();
    }

    @Test
    public void stickerMovesScalesRotatesAndIsDeletedByItsHandle() {
        StickerItem sticker = addSticker();
        assertEquals(1, sticker.getType());
        assertEquals(new RectF(400, 400, 600, 600), sticker.getRect());

        // The drag starts on the sticker's centre and moves by 100,50, so the centre goes from
        // 500,500 to 600,550.
        drag(container, 500, 500, 600, 550);
        assertEquals(600, sticker.getRect().centerX(), 0.5f);
        assertEquals(550, sticker.getRect().centerY(), 0.5f);

        // The bottom-right handle, pulled from 45 degrees to straight below at twice the distance
        // (the corner is 100,100 from the centre): twice as big and turned.
        RectF r = new RectF(sticker.getRect());
        // The corner at 700,650 sits 100,100 (about 141.4) from the centre 600,550; dragging it to
        // 283 straight below doubles the distance, so 200 becomes about 400, and its angle goes
        // from 45 to 90 degrees, a 45 degree turn.
        drag(container, r.right, r.bottom, r.centerX(), r.centerY() + 283);
        assertEquals(400, sticker.getRect().width(), 2f);
        assertEquals(45, Math.abs(sticker.getRotation()), 1f);

        // A tap on the (turned) top-left handle deletes it.
        RectF now = sticker.getRect();
        // getRect is unrotated, so the top-left corner is turned about the centre by the sticker's
        // rotation to find where its handle is drawn on screen.
        float[] corner = {now.left, now.top};
        Matrix m = new Matrix();
        m.setRotate(sticker.getRotation(), now.centerX(), now.centerY());
        m.mapPoints(corner);
        touch(container, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        touch(container, MotionEvent.ACTION_UP, corner[0], corner[1]);
        // With the only sticker removed, the container holds no beans.
        assertEquals(0, container.getBeanSize());
    }

    @Test
    public void eraserAndPenChangeTheStickerAndUndoRestoresIt() {
        StickerItem sticker = addSticker();
        RectF r = sticker.getRect();
        // The bottom-left (edit) handle enters paint mode.
        touch(container, MotionEvent.ACTION_DOWN, r.left, r.bottom);
        touch(container, MotionEvent.ACTION_UP, r.left, r.bottom);
        // A row through the sticker's solid part, clear of its centre.
        int x = 100, y = 40;
        // Mode 0 is the eraser here: the stroke across screen x left+60 to left+140 clears bitmap
        // pixel 100,40.
        container.setPaintMode(0);
        drag(container, r.left + 60, r.top + y, r.left + 140, r.top + y);
        assertEquals(0, Color.alpha(sticker.getBitmap().getPixel(x, y)));
        // Row 160 lies outside the stroke, so it stays opaque, showing the eraser acts only where
        // it was drawn.
        assertEquals(255, Color.alpha(sticker.getBitmap().getPixel(x, 160)));

        // Undo takes back the last stroke; the restored pixel is kept as the reference colour for
        // the pen below.
        container.undoStroke();
        int restored = sticker.getBitmap().getPixel(x, y);
        assertEquals(255, Color.alpha(restored));

        drag(container, r.left + 60, r.top + y, r.left + 140, r.top + y);
        assertEquals(0, Color.alpha(sticker.getBitmap().getPixel(x, y)));
        // After a second erase, mode 1 (the pen) over the same row brings back the pixel value
        // that undo had restored.
        container.setPaintMode(1);
        drag(container, r.left + 60, r.top + y, r.left + 140, r.top + y);
        assertEquals(restored, sticker.getBitmap().getPixel(x, y));
    }

    @Test
    public void textStyleModesChangeTheRenderedText() {
        // A white "Hello" text sticker at 500,500; the copy keeps the plain rendering fixed while
        // later style changes re-render the bean.
        container.addTextBean(new TextSticker("Hello", 500, 500, Color.WHITE));
        Bitmap plain = container.getCurrentBean().getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // Despite its name, "top" is the x coordinate at half the bitmap width; pixel row 1 at
        // that x is transparent in the plain style.
        int top = plain.getWidth() / 2;
        assertEquals(0, Color.alpha(plain.getPixel(top, 1)));

        // Mode 1, text on the chosen colour (what TextBarView reports for red).
        container.setCurrentTextStyle(Color.WHITE, Color.RED, 2, 1);
        Bitmap onColour = container.getCurrentBean().getBitmap();
        assertEquals(Color.RED, onColour.getPixel(top, 1));
        assertEquals(1, ((TextSticker) container.getCurrentBean()).getStyleMode());
        assertEquals(2, ((TextSticker) container.getCurrentBean()).getLayerIndex());

        // A layer index of -1 with mode 3 still fills the same top pixel, now with the black
        // background.
        container.setCurrentTextStyle(Color.WHITE, Color.BLACK, -1, 3);
        assertEquals(Color.BLACK, container.getCurrentBean().getBitmap().getPixel(top, 1));

        container.setCurrentText("Hello again");
        // Changing the text re-renders the bitmap, and the longer string gives a wider one than
        // the plain "Hello".
        assertTrue(container.getCurrentBean().getBitmap().getWidth() > plain.getWidth());
    }

    @Test
    public void doodleStrokeBecomesAnImageItemWhereItWasDrawn() {
        GraffitoView graffito = new GraffitoView(RuntimeEnvironment.getApplication());
        layout(graffito);
        // A bitmap half the view's size: the view shows it scaled up, so bitmap and screen places differ.
        graffito.setExtraBitmap(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888), true);
        graffito.setBrushColor(Color.BLUE);
        // The stroke runs from screen 200,250 to 400,350, whose midpoint is 300,300.
        drag(graffito, 200, 250, 400, 350);

        RectF rect = new RectF();
        // captureArea returns the drawn region as a bitmap and fills rect with where it sits.
        Bitmap area = graffito.captureArea(rect);
        container.addImageBean(area, rect);

        StickerItem item = container.getCurrentBean();
        assertEquals(6, item.getType());
        // Type 6 is the image item; its centre is at screen 300,300, the stroke's midpoint, not
        // bitmap 150,150.
        assertEquals(300, item.getRect().centerX(), 2f);
        assertEquals(300, item.getRect().centerY(), 2f);
        Bitmap b = item.getBitmap();
        // The stroke passes through the captured area's middle, so its centre pixel is not
        // transparent.
        assertNotEquals(0, Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
    }
}
