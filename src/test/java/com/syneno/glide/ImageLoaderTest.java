/*
 * Writes a 40 by 30 red PNG to the cache, loads it into an ImageView through ImageLoader, and
 * polls the main looper for up to 10 s until a BitmapDrawable appears. The bitmap's width and
 * centre pixel show it was decoded at its own size with its colour unchanged.
 */
package com.syneno.glide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /** A photo on disk reaches the view as its pixels, through the app's GlideRequests at its own size. */
    @Test
    public void loadsAnImageFileIntoAView() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        ImageLoader.load(file.getPath(), view);

        // Glide decodes on its own threads and sets the result from the main looper.
        long end = System.currentTimeMillis() + 10000;
        // Stops at the first BitmapDrawable or after 10 s; if time runs out, the lines below fail
        // and so does the test.
        while (!(view.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // (20, 15) is the centre of the 40 by 30 image.
        assertEquals(Color.RED, shown.getPixel(20, 15));
    }
}
