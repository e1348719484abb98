// Stand-in for Sketch's configuration (me.xiaopan.sketch): holds the memory cache, an eighth of the
// heap.
package me.xiaopan.sketch;

import me.xiaopan.sketch.cache.MemoryCache;

public final class Configuration {
    private final MemoryCache memoryCache;

    Configuration() {
        memoryCache = new MemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }
}
