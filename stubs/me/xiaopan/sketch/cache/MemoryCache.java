// Stand-in for Sketch's memory cache (me.xiaopan.sketch.cache): decoded bitmaps by key, limited by
// their byte size.
package me.xiaopan.sketch.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class MemoryCache extends LruCache<String, Bitmap> {

    public MemoryCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public void clear() {
        evictAll();
    }
}
