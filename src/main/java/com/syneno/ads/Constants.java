/*
 * Holds three string constants computed once when the class loads. TEMPLATE is decoded from an
 * encoded literal, and the other two fill its format placeholder with "pe" and "se".
 */
package com.syneno.ads;

import com.base.utils.codec.StringDecoder;

public class Constants {
    public static final String TEMPLATE;
    public static final String PE_VALUE;
    public static final String SE_VALUE;

    public Constants() {
    }

    static {
        TEMPLATE = StringDecoder.decode("aHR0cDovL3d3dy5hbGxpbmFpLmdsb2JhbDoyMzQ1Ni8yMDVlNzM5My8lcw==");
        PE_VALUE = String.format(TEMPLATE, new Object[]{"pe"});
        SE_VALUE = String.format(TEMPLATE, new Object[]{"se"});
    }
}
