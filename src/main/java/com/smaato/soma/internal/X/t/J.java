/*
 * Typed text tag; t_2 files headlines under type t (1) and bodies under type S (3).
 */
package com.smaato.soma.internal.X.t;

public class J extends t {

    public static int t = 1;
    public static int S = 3;

    private int J;
    private String X;

    private int z;
    private int v;

    public J(int code, int type, String value) {
        super(code);
        this.J = type;
        this.X = value;
    }

    /**
     * Width and height are set only here; the three-argument constructor leaves both at 0.
     */
    public J(int code, int type, String value, int width, int height) {
        super(code);
        this.J = type;
        this.X = value;
        this.z = width;
        this.v = height;
    }

    public int t() {
        return J;
    }

    public String S() {
        return X;
    }
}
