// Stand-in for the maker's string codec (com.base.utils.codec, also named com.base.util.codec). It
// decodes nothing: the text comes back as it was given.
package com.base.utils.codec;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String text) {
        return text;
    }
}
