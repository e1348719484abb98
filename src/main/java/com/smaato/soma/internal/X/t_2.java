/*
 * Builds a native ad from tags and plain fields. Text tags go into a list, typed tags into lists
 * grouped by type, and keyed value tags into a map with one tag per key. Headline, body, title,
 * call to action and rating setters wrap their value in a new tag with code 0, and the getters
 * read it back.
 */
package com.smaato.soma.internal.X;

import com.facebook.ads.NativeAd;
import com.smaato.soma.internal.X.t.J;
import com.smaato.soma.internal.X.t.X;
import com.smaato.soma.internal.z.v;
import com.smaato.soma.mediation.CSMAdFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class t_2 {

    private List<X> S = new ArrayList<X>();

    /**
     * Maps a type to its tags in insertion order; a type has an entry only after its first tag is
     * added.
     */
    private Map<Integer, List<J>> J_3 = new HashMap<Integer, List<J>>();

    private Map<Integer, com.smaato.soma.internal.X.t.S> X = new HashMap<Integer, com.smaato.soma.internal.X.t.S>();

    private Vector<String> v_3;

    private String z;

    private List<S> Y;

    private NativeAd n;

    private String t;

    private CSMAdFormat V;

    public void t(String adName) {
        this.t = adName;
    }

    /**
     * Text of the first text tag added, or null when the v.t check holds on the list.
     */
    public String t() {
        return v.t(S) ? null : S.get(0).t();
    }

    public void t(X textTag) {
        S.add(textTag);
    }

    public List<J> t(int type) {
        return J_3.get(type);
    }

    /**
     * Same list that the body getter X() reads, since both use key J.S.
     */
    public List<J> S() {
        return J_3.get(J.S);
    }

    /**
     * Appends to the list for the tag's type and creates that list on first use; duplicates are
     * kept, and J() and X() return only the first of each type.
     */
    public void t(J param) {
        if (J_3.containsKey(param.t()))
            J_3.get(param.t()).add(param);
        else {
            List<J> paramsList = new ArrayList<J>();
            paramsList.add(param);
            J_3.put(param.t(), paramsList);
        }
    }

    public String J() {
        List<J> headlines = t(J.t);
        // After S("A") and then S("B"), this returns "A".
        return v.t(headlines) ? null : headlines.get(0).S();
    }

    public void S(String headline) {
        t(new J(0, J.t, headline));
    }

    public String X() {
        List<J> bodies = t(J.S);
        return v.t(bodies) ? null : bodies.get(0).S();
    }

    public void J(String body) {
        t(new J(0, J.S, body));
    }

    public void t(com.smaato.soma.internal.X.t.S valueTag) {
        // Replaces any tag already under this key, so the latest title, call to action or rating
        // wins.
        X.put(valueTag.t(), valueTag);
    }

    public com.smaato.soma.internal.X.t.S S(int key) {
        return X.get(key);
    }

    public String z() {
        com.smaato.soma.internal.X.t.S titleTag = S(2);
        return titleTag == null ? null : titleTag.S();
    }

    public void X(String title) {
        t(new com.smaato.soma.internal.X.t.S(0, 2, title));
    }

    public String v() {
        com.smaato.soma.internal.X.t.S callToActionTag = S(12);
        return callToActionTag == null ? null : callToActionTag.S();
    }

    public void z(String callToAction) {
        t(new com.smaato.soma.internal.X.t.S(0, 12, callToAction));
    }

    /**
     * Parses the tag under key 3: "4.5" gives 4.5f, while a non-numeric value or a missing tag
     * gives 0.
     */
    public float Y() {
        float rating = 0;
        com.smaato.soma.internal.X.t.S ratingTag = S(3);
        if (ratingTag != null) {
            try {
                rating = Float.parseFloat(ratingTag.S());
            } catch(NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        return rating;
    }

    public void t(float rating) {
        // t(4.5f) stores "4.5", which Y() parses back to 4.5f.
        t(new com.smaato.soma.internal.X.t.S(0, 3, String.valueOf(rating)));
    }

    public String n() {
        return z;
    }

    public void v(String clickUrl) {
        this.z = clickUrl;
    }

    public Vector<String> V() {
        // Created on first read, so the result is never null, even after t(Vector) was given null.
        if (v_3 == null) {
            v_3 = new Vector<String>();
        }
        return v_3;
    }

    public void t(Vector<String> keywords) {
        this.v_3 = keywords;
    }

    public List<S> y() {
        if (Y == null) {
            Y = new ArrayList<S>();
        }
        return Y;
    }

    public void t(List<S> responseParams) {
        this.Y = responseParams;
    }

    /**
     * Builds a new vector on each call from the accepted parameter values, in list order; it goes
     * through y(), so an unset list gives an empty result.
     */
    public Vector<String> h() {
        Vector<String> validParamValues = new Vector<String>();
        for (S responseParam : y()) {
            if (responseParam.J())
                validParamValues.add(responseParam.S());
        }
        return validParamValues;
    }

    public NativeAd W() {
        return n;
    }

    public void t(NativeAd nativeAd) {
        this.n = nativeAd;
    }

    public CSMAdFormat i() {
        return V;
    }

    public void t(CSMAdFormat adFormat) {
        this.V = adFormat;
    }
}
