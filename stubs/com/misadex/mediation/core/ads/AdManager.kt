// Stand-in for the ad mediation SDK: loads ads and keeps each loaded ad under its own key until it is
// released. A load tries the unit's network sources in order (the mediation config a real SDK
// fetches; here the system property "ads.sources", none unless set) and then fills the request with
// one plain house ad, after the request. Smaato sources (ad types 111 banner, 112 medium rectangle,
// 113 interstitial, 114 native) run the Smaato adapters, for the publisher "ads.smaato.publisher".
package com.misadex.mediation.core.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.misadex.mediation.core.ads.smaato.BannerAd
import com.misadex.mediation.core.ads.smaato.InterstitialAd
import com.misadex.mediation.core.ads.smaato.MediumRectangleBannerAd
import com.misadex.mediation.core.ads.smaato.NativeAdView
import com.misadex.mediation.core.ads.smaato.SmaatoConfig

class AdManager private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val ads = HashMap<String, AdMaterial>()
    private var loads = 0

    /** The unit's network sources (ad type, the network's unit id) in "ads.sources": comma-separated unit:adType:sourceUnitId. */
    private fun sourcesOf(unitId: String): List<Pair<Int, String>> {
        System.getProperty("ads.smaato.publisher")?.let { SmaatoConfig.setPublisherId(it.trim().toLong()) }
        return System.getProperty("ads.sources").orEmpty().split(',').map { it.trim().split(':') }
            .filter { it.size == 3 && it[0] == unitId }.map { it[1].toInt() to it[2] }
    }

    fun load(request: AdRequest, listener: AdListener) {
        val context = request.getContext()
        if (request.getUnitId().isEmpty() || context == null) {
            handler.post { listener.onAdFailed(if (context == null) "no context" else "no unit id") }
            return
        }
        loadFrom(0, "${request.getTag()}#${++loads}", request, context, listener)
    }

    private fun loadFrom(index: Int, key: String, request: AdRequest, context: Context, listener: AdListener) {
        val list = sourcesOf(request.getUnitId())
        val source = list.getOrNull(index)
        val material = if (source == null) HouseAd(context, request) else createAdapter(source.first, context)
        if (material == null) {
            loadFrom(index + 1, key, request, context, listener)
            return
        }
        material.attach(key, source?.second ?: request.getUnitId(), object : AdListener {
            override fun onAdLoaded(key: String) {
                ads[key] = material
                listener.onAdLoaded(key)
            }

            override fun onAdFailed(error: String) {
                Log.d(TAG, "$key: source ${source?.first} failed: $error")
                if (source == null) listener.onAdFailed(error) else loadFrom(index + 1, key, request, context, listener)
            }

            override fun onAdShown(key: String) = listener.onAdShown(key)

            override fun onAdClosed(key: String) = listener.onAdClosed(key)
        })
        try {
            material.loadAd()
        } catch (e: RuntimeException) {
            material.notifyLoadFailed(e.toString())
        }
    }

    private fun createAdapter(adType: Int, context: Context): AdMaterial? = when (adType) {
        111 -> BannerAd(context)
        112 -> MediumRectangleBannerAd(context)
        113 -> InterstitialAd(context)
        114 -> NativeAdView(context)
        else -> null
    }

    fun hasAd(key: String?): Boolean = ads.containsKey(key)

    fun getAd(key: String?): Any? = ads[key]

    /** Releases the ad: its view is unregistered, it is destroyed and its key freed. */
    fun releaseAd(key: String?) {
        ads[key]?.release()
    }

    internal fun remove(key: String, ad: AdMaterial) {
        if (ads[key] === ad) ads.remove(key)
    }

    companion object {
        private const val TAG = "AdManager"
        private val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance

        @JvmStatic
        fun resolveAdType(ad: Any): Int = (ad as? AdMaterial)?.getAdType() ?: 0

        @JvmStatic
        fun logCheck(placementId: Int?, unitId: String?, type: String?, videoId: String?) {
            Log.d(TAG, "check $placementId $unitId $type $videoId")
        }
    }
}
