/*
 * Declares the calls that ad holders make on an ad view: load an ad from an intent, report it
 * shown, destroy it, and read its material, type, title and action views.
 */
package com.android.absbase.ui.view

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.misadex.mediation.core.ads.AdMaterial

/**
 * What an ad view offers its holders: load an ad from an intent, tell it it is shown, destroy it.
 */
interface AdViewInterface {
    fun getMaterial(): AdMaterial?

    fun getAdType(): Int

    /** False when the intent names no ad that can be shown here. */
    fun load(intent: Intent): Boolean

    fun notifyShown()

    fun destroy()

    fun getTitleView(): TextView?

    fun getActionView(): View?
}
