// Stand-in for the Smaato SOMA SDK: response status.
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
    SUCCESS, ERROR
}
