// Stand-in for the ad mediation SDK: its switches and its statistics.
package com.misadex.mediation.core.ads

import android.util.Log

class AdSdk private constructor() {
    /** The stand-in SDK is always on. */
    fun isEnabled(): Boolean = true

    companion object {
        private val instance = AdSdk()

        @JvmStatic
        fun getInstance(): AdSdk = instance

        /** The stand-in serves no test ads. */
        @JvmStatic
        fun isTestMode(): Boolean = false
    }
}

class AdTracker private constructor() {
    /** Registers the placement ids whose shows are tracked. */
    fun register(ids: IntArray) {
        Log.d("AdTracker", "tracking ${ids.joinToString()}")
    }

    companion object {
        private val instance = AdTracker()

        @JvmStatic
        fun getInstance(): AdTracker = instance
    }
}
