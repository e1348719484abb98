// Stand-in for the maker's remote-config text codec. It decodes nothing: the text comes back as
// it was given.
package com.remote.config;

public final class TextDecoder {
    private TextDecoder() {
    }

    public static String decode(String text) {
        return text;
    }
}
