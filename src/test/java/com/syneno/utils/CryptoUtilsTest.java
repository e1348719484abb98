/*
 * Pins CryptoUtils.digest to a fixed 32-hex-digit value for "abc", equal output for equal paths,
 * different output for different paths, and null for null.
 */
package com.syneno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CryptoUtilsTest {

    /** A photo's vault file and record are named by this digest, so it must be stable per path. */
    @Test
    public void digestNamesEachPathTheSameWayEveryTime() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.digest("abc"));
        String path = "/sdcard/DCIM/Camera/IMG_1.jpg";
        // new String gives a distinct object, so the equality here rests on content alone.
        assertEquals(CryptoUtils.digest(path), CryptoUtils.digest(new String(path)));
        assertNotEquals(CryptoUtils.digest(path), CryptoUtils.digest("/sdcard/DCIM/Camera/IMG_2.jpg"));
        assertNull(CryptoUtils.digest(null));
    }
}
