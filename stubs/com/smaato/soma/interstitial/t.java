// Stand-in for the Smaato SOMA SDK (obfuscated build): an interstitial listener with one more event.
package com.smaato.soma.interstitial;

public interface t extends S {
    void v();
}
