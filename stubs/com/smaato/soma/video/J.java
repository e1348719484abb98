// Stand-in for the Smaato SOMA SDK (obfuscated build): the video ad listener type.
package com.smaato.soma.video;

public interface J extends com.smaato.soma.interstitial.S {
}
