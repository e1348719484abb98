// Stand-in for the ad mediation SDK: the intent an ad view loads an ad from. It carries the ad's key
// (key_1) and, for a native ad, its texts and image URLs (bundle_key_1 to bundle_key_6).
package com.misadex.mediation.core.ads

import android.content.Intent

object AdIntentBuilder {
    /** Null when there is no ad. */
    @JvmStatic
    fun build(key: String?, ad: Any?): Intent? {
        if (ad == null) return null
        val intent = Intent().putExtra("key_1", key)
        if (ad is NativeAdContent) {
            intent.putExtra("bundle_key_1", ad.getCoverUrl())
                    .putExtra("bundle_key_2", ad.getIconUrl())
                    .putExtra("bundle_key_3", ad.getRating())
                    .putExtra("bundle_key_4", ad.getCallToAction())
                    .putExtra("bundle_key_5", ad.getBody())
                    .putExtra("bundle_key_6", ad.getTitle())
        }
        return intent
    }
}
