/*
 * Base tag holding an int code; t_2's setters always pass 0.
 */
package com.smaato.soma.internal.X.t;

public abstract class t {

    private final int t;

    public t(int code) {
        this.t = code;
    }
}
