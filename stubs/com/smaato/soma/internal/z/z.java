// Stand-in for the Smaato SOMA SDK (obfuscated build): text helper.
package com.smaato.soma.internal.z;

public class z {
    /** True for null or empty text. */
    public static boolean t(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
