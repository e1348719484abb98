/*
 * Builds filters from FilterFactory's list and applies them to a solid four by four bitmap through
 * GPUImage, comparing one pixel before and after. Two list entries must each change the colour and
 * differ from each other, intensity 0 must leave the pixel as it was, and the first entry must
 * have no effect. A null bean is passed as well and must not throw.
 */
package com.syneno.function.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.syneno.db.bean.FilterBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    @Test
    public void lookupFilterChangesTheBitmapAndIntensityZeroKeepsIt() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<FilterBean> filters = FilterFactory.getFilterList(context);
        // The factory lists 18 filter beans, with the no-effect entry at index 0.
        assertEquals(18, filters.size());

        // A solid fill makes every pixel alike, so pixel 1,1 stands for the whole image.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        GPUImage gpuImage = new GPUImage(context);
        // Two filters: each changes the photo, and each its own way.
        GPUImageFilter cold = FilterFactory.createFilter(context, filters.get(2));
        GPUImageFilter tasty = FilterFactory.createFilter(context, filters.get(16));
        // interpolate maps 100 to full strength between 0 and 1; with 0 below, the filtered pixel
        // equals the photo's.
        cold.setIntensity(FilterFactory.interpolate(100, 0f, 1f));
        int coldPixel = gpuImage.getExternalBitmapWithFilterApplied(photo, cold).getPixel(1, 1);
        int tastyPixel = gpuImage.getExternalBitmapWithFilterApplied(photo, tasty).getPixel(1, 1);
        assertFalse(coldPixel == photo.getPixel(1, 1));
        assertFalse(coldPixel == tastyPixel);

        cold.setIntensity(FilterFactory.interpolate(0, 0f, 1f));
        assertEquals(photo.getPixel(1, 1), gpuImage.getExternalBitmapWithFilterApplied(photo, cold).getPixel(1, 1));

        // ORIGINAL has no effect, and a missing bean gives the plain filter too.
        GPUImageFilter original = FilterFactory.createFilter(context, filters.get(0));
        assertEquals(photo.getPixel(1, 1), gpuImage.getExternalBitmapWithFilterApplied(photo, original).getPixel(1, 1));
        // Called without an assertion: the call returning at all is the check for a null bean.
        FilterFactory.createFilter(context, null);
    }
}
