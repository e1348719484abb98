/*
 * Inflates a BaseAdView layout and decides which view to show for it: either the inflated view
 * itself or a view built by the ad's native or template material. getContentView releases any
 * previous content, picks the new view and moves the elevation onto it. detachContentView also
 * pulls that view out of its parent, while releaseContent and destroy hand it back to the material
 * that made it. The Factory overloads all lead to one that builds the inflater from a Context.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.android.absbase.AppContext
import com.misadex.mediation.core.ads.AdMaterial
import com.misadex.mediation.core.ads.NativeViewMaterial
import com.misadex.mediation.core.ads.TemplateViewMaterial

/**
 * Exposes object to generate [BaseAdView] quickly
 */
class AdViewHolder(inflater: LayoutInflater, layoutRes: Int, group: ViewGroup?, map: Map<String, Int>?) {
    private val adView: BaseAdView
    private var contentView: View? = null
    private var adViewInterface: AdMaterial? = null

    /**
     * -1 means no elevation has been captured yet; it is read from adView once, the first time a
     * material supplies its own view.
     */
    private var savedElevation = -1f


    init {
        // attachToRoot is false, so the view comes back without a parent; the layout's root must
        // be a BaseAdView or the cast throws.
        adView = inflater.inflate(layoutRes, group, false) as BaseAdView
        if (map == null) adView.bindDefaultViews() else adView.bindViews(map)
    }

    fun getAdView(): BaseAdView = adView

    fun getContentView(): View {
        releaseContent()
        contentView = adView
        // The material is kept so releaseContent can return the view to the same material that
        // created it.
        adViewInterface = adView.adViewInterface.getMaterial()
        if (adViewInterface is NativeViewMaterial) {
            (adViewInterface as NativeViewMaterial)
                    .createView(AppContext.getContext(), adView.adViewInterface)
                    ?.let {
                        // On API 21+ the shadow moves to the replacement view. For example, adView
                        // at 4f gives saved 4f, adView 0f and new view 4f, and a later call with a
                        // plain material puts 4f back on adView.
                        if (Build.VERSION.SDK_INT >= 21) {
                            if (savedElevation < 0) savedElevation = adView.elevation
                            adView.elevation = 0f
                            it.elevation = savedElevation
                        }
                        contentView = it
                    }
        } else if (adViewInterface is TemplateViewMaterial) {
            (adViewInterface as TemplateViewMaterial)
                    .createView(AppContext.getContext(), adView.adViewInterface)
                    ?.let {
                        if (Build.VERSION.SDK_INT >= 21) {
                            if (savedElevation < 0) savedElevation = adView.elevation
                            adView.elevation = 0f
                            it.elevation = savedElevation
                        }
                        contentView = it
                    }
        } else if (savedElevation > 0 && Build.VERSION.SDK_INT >= 21) {
            adView.elevation = savedElevation
        }

        // This is never null here, because contentView is set to adView before the material
        // checks.
        return contentView!!
    }

    fun detachContentView(): View {
        val view = getContentView()
        val parent = view.parent
        if (parent != null && parent is ViewGroup) {
            parent.removeView(view)
        }

        return view
    }

    fun getAdType(): Int = adView.adViewInterface.getAdType()

    /**
     * A null intent returns false without touching the ad view; otherwise load's own result is
     * returned.
     */
    fun loadIntent(intent: Intent?): Boolean {
        return if (intent == null) false else adView.adViewInterface.load(intent)
    }

    fun releaseContent() {
        contentView?.let {
            if (adViewInterface is NativeViewMaterial) {
                (adViewInterface as NativeViewMaterial).releaseView(it)
            } else if (adViewInterface is TemplateViewMaterial) {
                (adViewInterface as TemplateViewMaterial).releaseView(it)
            }
        }
        contentView = null
    }

    fun setContentBackground(resId: Int) {
        contentView?.setBackgroundResource(resId)
    }

    fun notifyAdShown() {
        adView.adViewInterface.notifyShown()
    }

    fun dispatchTouch(view: View?, event: MotionEvent?, withChildren: List<View?>?): Boolean {
        return adView.handleTouch(view, event, withChildren)
    }

    fun destroy() {
        releaseContent()
        adView.adViewInterface.destroy()
    }


    companion object Factory {
        @JvmStatic
        fun create(layoutRes: Int, group: ViewGroup?): AdViewHolder {
            return create(layoutRes, group, null)
        }

        fun create(layoutRes: Int, group: ViewGroup? = null, map: Map<String, Int>? = null): AdViewHolder {
            return create(AppContext.getContext(), layoutRes, group, map)
        }

        fun create(context: Context, layoutRes: Int, group: ViewGroup? = null, map: Map<String, Int>? = null): AdViewHolder {
            val inflater = LayoutInflater.from(context)
            return AdViewHolder(inflater, layoutRes, group, map)
        }
    }

}
