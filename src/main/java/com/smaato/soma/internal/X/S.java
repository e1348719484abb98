/*
 * Holds one response parameter; J() accepts its value only for type 1 when the z.t check fails,
 * and t_2.h() uses that test.
 */
package com.smaato.soma.internal.X;

import com.smaato.soma.internal.z.z;

public class S {

    private int t;
    private int S;
    private String J;

    public S(int type, int index, String value) {
        this.t = type;
        this.S = index;
        this.J = value;
    }

    public int t() {
        return t;
    }

    public String S() {
        return J;
    }

    public boolean J() {
        return t() == 1 && !z.t((CharSequence) S());
    }

}
