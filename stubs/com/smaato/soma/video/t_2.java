// Stand-in for the Smaato SOMA SDK (obfuscated build): a video listener with one more event.
package com.smaato.soma.video;

public interface t_2 extends com.smaato.soma.interstitial.S {
    void v();
}
