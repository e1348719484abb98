// Stand-in for GPUImage's GPUImageFilter (jp.co.cyberagent.android.gpuimage.filter), in the
// modified build the app calls: a filter whose effect is mixed with the original by an intensity.
// The plain filter has no effect.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {
    /** 0 leaves the image as it is, 1 applies the full effect. */
    protected float intensity = 1f;

    public GPUImageFilter() {
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /** Filters ARGB pixels in place, each mixed with its original by the intensity. */
    public void apply(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int src = pixels[i];
            int dst = filterPixel(src);
            pixels[i] = (src & 0xFF000000)
                    | mix(src >> 16, dst >> 16) << 16 | mix(src >> 8, dst >> 8) << 8 | mix(src, dst);
        }
    }

    private int mix(int from, int to) {
        from &= 0xFF;
        to &= 0xFF;
        return Math.round(from + (to - from) * intensity);
    }

    /** The full effect on one pixel; the alpha is kept apart. */
    protected int filterPixel(int argb) {
        return argb;
    }
}
