// Stand-in for the ad mediation SDK: one ad request for an ad unit, with the tag its ad is kept under
// and the context its ad is made in. A sized source asks for a creative of that size (dp).
package com.misadex.mediation.core.ads

import android.content.Context

class AdRequest(private val unitId: String) {
    private var tag: String? = null
    private var context: Context? = null
    internal var widthDp = 0
        private set
    internal var heightDp = 0
        private set

    fun getUnitId(): String = unitId

    fun setTag(tag: String): AdRequest = apply { this.tag = tag }

    fun withContext(context: Context): AdRequest = apply { this.context = context.applicationContext ?: context }

    fun addPrimarySource(context: Context): AdRequest = withContext(context)

    fun addSizedSource(context: Context, widthDp: Int, heightDp: Int): AdRequest = withContext(context).apply {
        this.widthDp = widthDp
        this.heightDp = heightDp
    }

    fun addSecondarySource(context: Context): AdRequest = withContext(context)

    fun addFallbackSource(context: Context): AdRequest = withContext(context)

    internal fun getTag(): String = tag ?: unitId

    internal fun getContext(): Context? = context
}
