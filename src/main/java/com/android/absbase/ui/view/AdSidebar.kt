/*
 * Declares the calls on a side panel. showAd takes an ad cache name and an optional callback,
 * which is told when the ad loads and when it is hidden.
 */
package com.android.absbase.ui.view

/**
 * A side panel that shows one ad with a reveal animation and hides it again.
 */
interface AdSidebar {
    fun showAd(adCache: String, callback: AdSidebarCallback?)

    fun getAdView(): AdViewInterface?

    fun setAdTouchStyle(touchStyle: Int)

    fun playRevealAnimation(duration: Long)

    fun hideAd(notifyCallback: Boolean)

    interface AdSidebarCallback {
        fun onAdLoaded()

        fun onAdHidden()
    }
}
