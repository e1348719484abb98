/*
 * Keyed value tag; t_2 maps these by key, so a later tag replaces an earlier one.
 */
package com.smaato.soma.internal.X.t;

public class S extends t {

    private int t;
    private String S;

    public S(int code, int key, String value) {
        super(code);
        this.t = key;
        this.S = value;
    }

    public int t() {
        return t;
    }

    public String S() {
        return S;
    }
}
