/*
 * Checks that a LimitedLinkedHashMap over its cap drops the entry used longest ago, with reads
 * counting as use.
 */
package com.android.absbase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LimitedLinkedHashMapTest {

    @Test
    public void dropsTheLeastRecentlyUsedEntryPastTheCap() {
        LimitedLinkedHashMap<String, Integer> map = new LimitedLinkedHashMap<>(2, 0.5f, true);
        map.put("a", 1);
        map.put("b", 2);
        // Reading a makes b the least recently used, so adding c, the third entry, drops b rather
        // than a.
        map.get("a");
        map.put("c", 3);
        assertEquals(2, map.size());
        assertTrue(map.containsKey("a"));
        assertFalse(map.containsKey("b"));
        assertTrue(map.containsKey("c"));
    }
}
