// Stand-in for the Smaato SOMA SDK (obfuscated build): the interstitial listener.
package com.smaato.soma.interstitial;

public interface S {
    /** Loaded. */
    void X();

    /** Failed to load. */
    void J();

    /** Will show (the impression). */
    void S();

    /** The landing page opens (a click). */
    void z();

    /** Closed. */
    void t();
}
