// Stand-in for the ad mediation SDK: the listener, the ad kinds and the view contracts its callers name.
package com.misadex.mediation.core.ads

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.android.absbase.ui.view.AdViewInterface

/** The events of one load: the key is the loaded ad's key in [AdManager]. */
interface AdListener {
    fun onAdLoaded(key: String)

    fun onAdFailed(error: String)

    fun onAdShown(key: String)

    fun onAdClosed(key: String)
}

/** An ad whose parts (texts, images, media) the app lays out itself. */
interface NativeAdContent {
    fun getTitle(): String?

    fun getBody(): String?

    fun getCallToAction(): String?

    fun getRating(): Float

    fun getIconUrl(): String?

    fun getIconDrawable(): Drawable?

    fun getCoverUrl(): String?

    fun getCoverDrawable(): Drawable?

    fun getIconView(): View?

    fun getCoverView(): View?

    fun bindCustomView(view: View?)

    fun wrapAdView(view: View): View? = view

    fun getMediaView(): View? = null

    fun prepareView(view: View) {}

    fun getOptionsView(): View? = null

    fun releaseMediaView(view: View?) {}
}

/** An ad that comes as one ready-made view. */
interface BannerAdContract {
    fun getAdView(): View?
}

/** An ad that shows itself full screen ([AdMaterial.show]). */
interface BlockedAd

/** A wrapper around the ad it unwraps to. */
interface AdWrapper<T> {
    fun unwrap(): T
}

/** An ad that draws its own view for an ad view. */
interface NativeViewMaterial {
    fun createView(context: Context, adView: AdViewInterface): View?

    fun releaseView(view: View)
}

/** An ad that draws its own view from a template. */
interface TemplateViewMaterial {
    fun createView(context: Context, adView: AdViewInterface): View?

    fun releaseView(view: View)
}

/** Ad kinds the view binder tells apart. */
interface AdMobContentAd

interface AdMobWrapper

interface FeedNativeAd

interface MediaNativeAd

interface PartnerNativeAd
