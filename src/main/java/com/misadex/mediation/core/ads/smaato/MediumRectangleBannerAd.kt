/*
 * Behaves like BannerAd but always requests the medium rectangle size, and reports ad type 112.
 */
package com.misadex.mediation.core.ads.smaato

import android.content.Context

class MediumRectangleBannerAd(context: Context) : BannerAd(context, true) {
    override fun getAdType(): Int {
        return 112
    }
}
