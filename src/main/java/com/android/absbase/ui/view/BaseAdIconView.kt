/*
 * Wraps the adView of an ad_gallery_icon_view layout in a FrameLayout. The exposed adViewInterface
 * delegates every call to that view's interface except load, which also reports the icon to the
 * listener.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.all.`in`.one.R
import com.misadex.mediation.core.ads.NativeAdContent

/**
 * A small ad view (the ad_gallery_icon_view layout). Each ad it loads is reported to the listener
 * with the icon image and whether the ad is a native one.
 */
class BaseAdIconView(context: Context) : FrameLayout(context) {
    private var listener: OnActionListener? = null
    private val adView = AdViewHolder.create(context, R.layout.ad_gallery_icon_view).getAdView()

    val adViewInterface: AdViewInterface = object : AdViewInterface by adView.adViewInterface {
        override fun load(intent: Intent): Boolean {
            val loaded = adView.adViewInterface.load(intent)
            // The icon is the first child of icon_layout, counted only when it is an ImageView.
            val icon = adView.findViewById<ViewGroup>(R.id.icon_layout)?.getChildAt(0) as? ImageView
            if (loaded && icon != null) {
                // The listener hears only of successful loads where an icon was found; isNativeAd
                // is true when the loaded material is a NativeAdContent.
                listener?.onAction(icon, getMaterial() is NativeAdContent)
            }
            return loaded
        }
    }

    init {
        addView(adView)
    }

    fun setOnActionListener(listener: OnActionListener) {
        this.listener = listener
    }

    interface OnActionListener {
        fun onAction(imageView: ImageView, isNativeAd: Boolean)
    }
}
