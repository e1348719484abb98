// Stand-in for the Smaato SOMA SDK (obfuscated build): the ad downloader handle passed with each response.
package com.smaato.soma;

public interface J {
}
