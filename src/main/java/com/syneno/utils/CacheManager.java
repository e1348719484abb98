/*
 * One shared instance whose clear() empties Glide's memory cache for the application context; disk
 * caches are left untouched.
 */
package com.syneno.utils;

import com.android.absbase.AppContext;
import com.bumptech.glide.Glide;

/** The app's in-memory picture caches, emptied when a heavy screen closes. */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** Drops the decoded pictures the image loader keeps in memory. Call it on the main thread. */
    public void clear() {
        Glide.get(AppContext.get()).clearMemory();
    }
}
