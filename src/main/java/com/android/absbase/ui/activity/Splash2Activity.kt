package com.android.absbase.ui.activity

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Base of the base library's full-screen ad activities. The one in front is the top activity that
 * ads which show themselves (interstitials) are shown over.
 */
abstract class Splash2Activity : Activity() {

    override fun onResume() {
        super.onResume()
        top = WeakReference(this)
    }

    override fun onPause() {
        super.onPause()
        if (top?.get() === this) top = null
    }

    companion object {
        private var top: WeakReference<Activity>? = null

        /** The ad activity in front, or null when none is. */
        @JvmStatic
        fun getTopActivity(): Activity? = top?.get()
    }
}
