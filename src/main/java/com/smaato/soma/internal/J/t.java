/*
 * Holds a name, a value and a string-to-string map, all set by the constructor and returned
 * unchanged by the three getters.
 */
package com.smaato.soma.internal.J;

import java.util.Map;

public class t {
    private String t;
    private String S;
    private Map<String, String> J;

    public t(String name, String value, Map<String, String> extras) {
        this.t = name;
        this.S = value;
        this.J = extras;
    }

    public String t() {
        return t;
    }

    public String S() {
        return S;
    }

    public Map<String, String> J() {
        return J;
    }
}
