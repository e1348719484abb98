// Stand-in for the Smaato SOMA SDK (obfuscated build): the ad listener, told of each received response.
package com.smaato.soma;

public interface X {
    void t(J downloader, d response);
}
