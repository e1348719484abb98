/*
 * Caps the size through LinkedHashMap's removeEldestEntry hook, which runs after each insertion.
 */
package com.android.absbase.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/** A LinkedHashMap holding at most maxSize entries; the eldest (least recent in access order) goes first. */
public class LimitedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    private final int maxSize;

    public LimitedLinkedHashMap(int maxSize, float loadFactor, boolean accessOrder) {
        super(maxSize, loadFactor, accessOrder);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // With maxSize 2, putting a third key makes the size 3, so the eldest entry is removed and
        // 2 remain.
        return size() > maxSize;
    }
}
