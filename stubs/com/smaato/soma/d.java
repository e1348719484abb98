// Stand-in for the Smaato SOMA SDK (obfuscated build): one received ad response.
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.internal.X.t_2;

public class d {
    private final BannerStatus status;
    private final ErrorCode errorCode;
    private final String errorMessage;
    private final AdType adType;
    private final t_2 nativeData;

    public d(BannerStatus status, ErrorCode errorCode, String errorMessage, AdType adType, t_2 nativeData) {
        this.status = status;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.adType = adType;
        this.nativeData = nativeData;
    }

    public BannerStatus t() {
        return status;
    }

    public ErrorCode h() {
        return errorCode;
    }

    public String W() {
        return errorMessage;
    }

    public AdType v() {
        return adType;
    }

    /** The native ad's data; null for other ad types. */
    public t_2 e() {
        return nativeData;
    }
}
