// Stand-in for the ad mediation SDK: shows a loaded ad full screen. An ad that shows itself (BlockedAd)
// is told to; any other is opened in the given activity with the layout and options set here.
package com.misadex.mediation.core.ads

import android.app.Activity
import android.content.Context
import android.content.Intent

class AdDisplayBuilder(private val context: Context, private val activityClass: Class<out Activity>) {
    private var cancelable = true
    private var adKey: String? = null
    private var showCloseButton = false
    private var layout = 0
    private var iconSize = 0
    private var defaultIcon = 0

    fun setCancelable(cancelable: Boolean): AdDisplayBuilder = apply { this.cancelable = cancelable }

    fun setAdKey(adKey: String): AdDisplayBuilder = apply { this.adKey = adKey }

    fun setShowCloseButton(show: Boolean): AdDisplayBuilder = apply { showCloseButton = show }

    fun setLayout(layout: Int): AdDisplayBuilder = apply { this.layout = layout }

    fun setIconSize(px: Int): AdDisplayBuilder = apply { iconSize = px }

    fun setDefaultIcon(resId: Int): AdDisplayBuilder = apply { defaultIcon = resId }

    /** False when the object is no ad. */
    fun show(ad: Any): Boolean {
        if (ad !is AdMaterial) return false
        if (ad is BlockedAd) {
            ad.show()
            return true
        }
        val intent = AdIntentBuilder.build(adKey, ad) ?: return false
        intent.setClass(context, activityClass)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_LAYOUT, layout)
                .putExtra(EXTRA_CANCELABLE, cancelable)
                .putExtra(EXTRA_CLOSE_BUTTON, showCloseButton)
                .putExtra(EXTRA_ICON_SIZE, iconSize)
                .putExtra("key_12", defaultIcon)
        context.startActivity(intent)
        return true
    }

    companion object {
        const val EXTRA_LAYOUT = "display_layout"
        const val EXTRA_CANCELABLE = "display_cancelable"
        const val EXTRA_CLOSE_BUTTON = "display_close_button"
        const val EXTRA_ICON_SIZE = "display_icon_size"
    }
}
