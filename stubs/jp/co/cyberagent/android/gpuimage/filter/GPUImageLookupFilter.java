// Stand-in for GPUImage's GPUImageLookupFilter (jp.co.cyberagent.android.gpuimage.filter): maps
// each colour through a 512x512 lookup table of 8x8 tiles of 64x64 cells. Blue picks the tile
// (mixing the two nearest), red and green the cell in it.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {
    private static final int SIZE = 512;
    private int[] table;

    public GPUImageLookupFilter() {
    }

    public void setBitmap(Bitmap bitmap) {
        table = new int[SIZE * SIZE];
        Bitmap lut = bitmap.getWidth() == SIZE && bitmap.getHeight() == SIZE
                ? bitmap : Bitmap.createScaledBitmap(bitmap, SIZE, SIZE, false);
        lut.getPixels(table, 0, SIZE, 0, 0, SIZE, SIZE);
    }

    @Override
    protected int filterPixel(int argb) {
        if (table == null) {
            return argb;
        }
        int r = Math.round(((argb >> 16) & 0xFF) * 63 / 255f);
        int g = Math.round(((argb >> 8) & 0xFF) * 63 / 255f);
        float blue = (argb & 0xFF) * 63 / 255f;
        int low = (int) Math.floor(blue);
        int high = (int) Math.ceil(blue);
        float t = blue - low;
        int c1 = cell(low, r, g);
        int c2 = cell(high, r, g);
        return lerp(c1 >> 16, c2 >> 16, t) << 16 | lerp(c1 >> 8, c2 >> 8, t) << 8 | lerp(c1, c2, t);
    }

    private int cell(int tile, int r, int g) {
        int x = (tile % 8) * 64 + r;
        int y = (tile / 8) * 64 + g;
        return table[y * SIZE + x];
    }

    private static int lerp(int a, int b, float t) {
        a &= 0xFF;
        b &= 0xFF;
        return Math.round(a + (b - a) * t);
    }
}
