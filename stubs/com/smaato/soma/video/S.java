// Stand-in for the Smaato SOMA SDK (obfuscated build): the video playback listener.
package com.smaato.soma.video;

public interface S extends com.smaato.soma.interstitial.S {
    void v();

    void Y();

    void n();

    void V();

    void y();
}
