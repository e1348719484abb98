// Stand-in for the Smaato SOMA SDK: response ad types.
package com.smaato.soma;

public enum AdType {
    DISPLAY, NATIVE
}
