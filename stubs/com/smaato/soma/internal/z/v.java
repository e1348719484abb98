// Stand-in for the Smaato SOMA SDK (obfuscated build): collection helper.
package com.smaato.soma.internal.z;

import java.util.Collection;

public class v {
    /** True for a null or empty collection. */
    public static boolean t(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
