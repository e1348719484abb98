/*
 * Plain text tag; t_2.t() returns the first one's text.
 */
package com.smaato.soma.internal.X.t;

public class X extends t {

    private String t;

    public X(int code, String text) {
        super(code);
        this.t = text;
    }

    public String t() {
        return t;
    }
}
