/*
 * Loads a native ad through NativeAdWrapper and exposes its data and views through
 * NativeAdContent. loadAd validates the ids and installs a listener that reports success from
 * handleAd and failure from t. It sets the publisher id, unit id and the asset list, then calls
 * z(). registerView hands the binder's views, or fallbacks created here, to the wrapper, then
 * calls deliverAd, bindView and Y() and reports an impression. Title, body, rating and call to
 * action are read from the wrapper's adData, which stays null until a native response has been
 * stored.
 */
package com.misadex.mediation.core.ads.smaato

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.misadex.mediation.core.ads.AdMaterial
import com.misadex.mediation.core.ads.NativeAdContent
import com.android.absbase.ui.view.NativeAdBinder
import com.smaato.soma.ErrorCode
import com.smaato.soma.J
import com.smaato.soma.d
import com.smaato.soma.nativead.NativeAd
import java.lang.ref.WeakReference

class NativeAdView(context: Context) : AdMaterial(), NativeAdContent {
    private val context: Context = context.applicationContext
    /**
     * This field is non-null only between loadAd and destroyAd. While it is null, registerView and
     * performClick skip the wrapper and the text getters return null, or 0 for the rating.
     */
    private var nativeAd: NativeAdWrapper? = null
    private var iconView: ImageView? = null
    private var imageView: ImageView? = null
    private var layoutRef: WeakReference<RelativeLayout>? = null
    private var textViewRef: WeakReference<View>? = null

    override fun loadAd() {
        val publisherId = SmaatoConfig.getPublisherId()
        if (publisherId.compareTo(-1) == 0) {
            notifyLoadFailed("not publisherId")
            return
        }
        val unitId = SmaatoConfig.parseUnitId(getUnitId())
        if (unitId == null) {
            notifyLoadFailed("unitId not long")
            return
        }

        NativeAdWrapper(context).let {
            nativeAd = it
            it.t(object : NativeAdWrapper.NativeAdListener {
                // Returning true makes NativeAdWrapper.t stop early, so NativeAd's own handling of
                // a successful response waits until deliverAd replays it.
                override fun handleAd(event: J?, params: d?): Boolean {
                    notifyLoaded(this@NativeAdView)
                    return true
                }

                override fun t(event: J?, params: d?) {
                    // Every params whose h() is not NO_ERROR counts as a failure, and null params
                    // count too. With null params the message is the string "null".
                    if (params?.h() !== ErrorCode.NO_ERROR) {
                        notifyLoadFailed(params?.W().toString())
                    }
                }
            })
            it.v().also {
                it.t(publisherId)
                it.S(unitId)
                it.t("icon,image,title,txt")
            }
            it.z()
        }
    }

    override fun destroyAd(`object`: Any?) {
        nativeAd?.t()
        nativeAd = null
        iconView = null
        imageView = null
        layoutRef = null
    }

    override fun getAdType(): Int {
        return 114
    }

    override fun getIconUrl(): String? = null

    override fun getIconDrawable(): Drawable? = null

    override fun getCoverUrl(): String? = null

    override fun wrapAdView(currentAdView: View): View? {
        return super<NativeAdContent>.wrapAdView(currentAdView)
    }

    override fun getCoverDrawable(): Drawable? = null

    override fun bindCustomView(view: View?) {}

    override fun registerView(currentAdView: View, adSourceView: View?,
                              clickableViews: MutableList<out View>?, nativeAdViewBinder: NativeAdBinder?) {
        super.registerView(currentAdView, adSourceView, clickableViews, nativeAdViewBinder)

        nativeAd?.let {
            // Views from the binder take priority. Otherwise the ImageViews cached by getIconView
            // and getCoverView are used, and either may still be null.
            val iconView: ImageView? = nativeAdViewBinder?.iconImageView ?: this.iconView
            val imageView: ImageView? = nativeAdViewBinder?.coverImageView ?: this.imageView
            val titleView: TextView? = nativeAdViewBinder?.titleView
            val bodyView: TextView? = nativeAdViewBinder?.bodyView
            nativeAdViewBinder?.ratingBar

            // When the container is missing or is not a RelativeLayout, a new visible
            // RelativeLayout is used instead, and only layoutRef refers to it weakly.
            val layout = (nativeAdViewBinder?.adContainer as? RelativeLayout) ?: run {
                RelativeLayout(context).also {
                    it.visibility = View.VISIBLE
                    layoutRef = WeakReference(it)
                }
            }
            val titleTextView = titleView ?: run {
                TextView(context).also {
                    textViewRef = WeakReference<View>(it)
                }
            }

            // Each call passes a new Button and a null RatingBar along with the chosen views.
            it.t(Button(context))
                    .t(iconView)
                    .S(imageView)
                    .S(bodyView)
                    .t(titleTextView)
                    .t(layout)
                    .t(null as RatingBar?)

            // The views must be set before deliverAd replays the stored response. bindView then
            // sets adSourceView's text and click handler.
            it.deliverAd()
            it.bindView(adSourceView)
            it.Y()
            notifyImpression()
        }
    }

    override fun unregisterView() {
        super.unregisterView()
        when (getAdObject()) {
            is NativeAd -> {
            }
            else -> {
            }
        }
        notifyClosed()
    }

    override fun performClick() {
        super.performClick()
        nativeAd?.handleClick()
    }

    override fun getRating() = nativeAd?.adData?.Y() ?: 0f

    override fun getCallToAction() = nativeAd?.adData?.v()

    override fun getTitle() = nativeAd?.adData?.z()

    override fun getBody() = nativeAd?.adData?.t()

    /**
     * Creates the icon view on first use and caches it, so registerView can fall back to it when
     * the binder supplies none.
     */
    override fun getIconView() = (iconView ?: ImageView(context)).also {
        this.iconView = it
    }

    override fun getMediaView() = super<NativeAdContent>.getMediaView()

    override fun getCoverView() = (imageView ?: ImageView(context)).also {
        this.imageView = it
    }
}
