/*
 * Holds a NativeAdBinder chosen by bindDefaultViews or bindViews, and every adViewInterface call
 * goes to it. Before either bind call, each of them returns null, 0 or false, or does nothing.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

/**
 * Root of the ad layouts. Its views are bound to a [NativeAdBinder] by the default ids or by a map of
 * binder keys (amt_1 to amt_14) to ids, and [adViewInterface] loads ads into them.
 */
open class BaseAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    private var binder: NativeAdBinder? = null

    val adViewInterface: AdViewInterface = object : AdViewInterface {
        override fun getMaterial() = binder?.currentAd

        override fun getAdType() = binder?.adType ?: 0

        override fun load(intent: Intent) = binder?.bindAd(intent) ?: false

        override fun notifyShown() {
            binder?.onAdShown()
        }

        override fun destroy() {
            binder?.dismissAd()
        }

        override fun getTitleView() = binder?.titleView

        override fun getActionView() = binder?.callToAction
    }

    fun bindDefaultViews() {
        binder = NativeAdBinder.create(this)
    }

    fun bindViews(map: Map<String, Int>) {
        binder = NativeAdBinder.createWithIds(this, map)
    }

    /** A touch that ends inside the ad's click areas, away from the excluded views, clicks the ad. */
    fun handleTouch(view: View?, event: MotionEvent?, excluded: List<View?>?): Boolean {
        val binder = binder ?: return false
        // A touch outside the binder's click areas, or on an excluded view, returns false so the
        // caller can handle it; null entries are dropped from the excluded list first.
        if (!binder.isTouchInClickArea(view, event, excluded?.filterNotNull())) return false
        // Every touch inside the area is consumed, but only the up event clicks the ad, so one tap
        // gives one click.
        if (event?.action == MotionEvent.ACTION_UP) binder.performAdClick()
        return true
    }
}
