// Stand-in for the Smaato SOMA SDK (obfuscated build): the settings of one ad request.
package com.smaato.soma;

public class AdSettings {
    private long publisherId;
    private long adspaceId;
    private AdDimension dimension = AdDimension.DEFAULT;
    private String assets;
    private boolean option;

    public void t(long publisherId) {
        this.publisherId = publisherId;
    }

    public void S(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    public void t(AdDimension dimension) {
        this.dimension = dimension;
    }

    /** The native assets asked for, comma separated. */
    public void t(String assets) {
        this.assets = assets;
    }

    /** An interstitial option the adapter switches off; this stand-in has no use for it. */
    public void t(boolean option) {
        this.option = option;
    }

    AdDimension getDimension() {
        return dimension;
    }
}
