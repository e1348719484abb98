/*
 * Writes a solid red PNG into the cache folder, binds it to a GalleryCellItem as a photo bean, and
 * polls the main looper until the cell's thumbnail shows red at its centre. Rebinding the same
 * bean with a video MIME type turns the corner badge on, while an image type leaves it invisible.
 */
package com.syneno.function.gallery.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.syneno.R;
import com.syneno.bean.ThumbnailBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryCellItemTest {

    @Test
    public void cellShowsThePhotoThroughGlideAndBadgesVideos() throws Exception {
        // A set-up activity gives the cell a window and a lifecycle, which image loading attaches
        // to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The PNG is lossless, so the decoded centre is exactly Color.RED.
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThumbnailBean photo = new ThumbnailBean();
        photo.setPath(file.getPath());
        photo.setUri(Uri.fromFile(file));
        photo.setType(3);
        photo.setMimeType("image/png");

        GalleryCellItem cell = new GalleryCellItem(activity);
        activity.setContentView(cell);
        cell.bind(photo, true, false);
        // The placeholder shows first, then the photo.
        int centre = 0;
        // At most 250 rounds of 20 ms, about five seconds; idling the main looper delivers the
        // load's callbacks, and the placeholder's centre is not red, so the loop runs until the
        // photo arrives.
        for (int i = 0; i < 250 && centre != Color.RED; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap shown = cell.getThumbnail();
            centre = shown == null ? 0 : shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        }
        assertEquals(Color.RED, centre);
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.sign_icon).getVisibility());

        photo.setMimeType("video/mp4");
        // The badge follows the MIME type at bind time, so no wait is needed after this rebind.
        cell.bind(photo, true, false);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.sign_icon).getVisibility());
    }
}
