/*
 * Builds a full-screen ad screen from the extras of the intent that launched it. It reads the
 * layout id, makes an AdViewHolder for that layout and lets the holder load the ad from the same
 * intent. It then sizes the icon, shows or hides the close view and makes the content fill the
 * whole window.
 */
package com.android.absbase.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.all.`in`.one.R
import com.android.absbase.ui.view.AdViewHolder
import com.misadex.mediation.core.ads.AdDisplayBuilder

/**
 * Shows one loaded ad full screen, as AdDisplayBuilder opened it: the ad (key_1 and its texts) laid
 * out in the given layout, the icon at the given size, the close button shown or not, and the back
 * key closing it only when it is cancelable. Closing the ad (its close view) or leaving the screen
 * releases the ad.
 */
class SuggestActivity : Splash2Activity() {
    private var holder: AdViewHolder? = null
    private var cancelable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = intent.getIntExtra(AdDisplayBuilder.EXTRA_LAYOUT, 0)
        cancelable = intent.getBooleanExtra(AdDisplayBuilder.EXTRA_CANCELABLE, true)
        // No layout id means there is nothing to lay out, so the activity closes at once.
        if (layout == 0) {
            finish()
            return
        }
        val holder = AdViewHolder.create(this, layout)
        this.holder = holder
        // The holder is stored before loading, so when the load fails and the screen finishes,
        // onDestroy still destroys it.
        if (!holder.loadIntent(intent)) {
            finish()
            return
        }
        val content = holder.detachContentView()
        val iconSize = intent.getIntExtra(AdDisplayBuilder.EXTRA_ICON_SIZE, 0)
        // The size is applied only when it is positive and the layout has an icon_layout with
        // layout params; otherwise the layout's own size stays.
        content.findViewById<View>(R.id.icon_layout)?.takeIf { iconSize > 0 }?.layoutParams?.let {
            it.width = iconSize
            it.height = iconSize
        }
        val showClose = intent.getBooleanExtra(AdDisplayBuilder.EXTRA_CLOSE_BUTTON, false)
        content.findViewById<View>(R.id.ad_close)?.visibility = if (showClose) View.VISIBLE else View.GONE
        setContentView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        holder.notifyAdShown()
    }

    override fun onBackPressed() {
        if (cancelable) super.onBackPressed()
    }

    override fun onDestroy() {
        holder?.destroy()
        holder = null
        super.onDestroy()
    }
}
