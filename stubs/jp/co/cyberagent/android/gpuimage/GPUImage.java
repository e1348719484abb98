// Stand-in for GPUImage's GPUImage (jp.co.cyberagent.android.gpuimage), a GL renderer that cannot
// run in this host: it applies the filter to the bitmap's pixels on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    /**
     * The context is ignored here, while the library's constructor throws IllegalStateException
     * where OpenGL ES 2.0 is unsupported.
     */
    public GPUImage(Context context) {
    }

    /** Returns a new bitmap: the given one with the filter applied. */
    public Bitmap getExternalBitmapWithFilterApplied(Bitmap bitmap, GPUImageFilter filter) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        filter.apply(pixels);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
