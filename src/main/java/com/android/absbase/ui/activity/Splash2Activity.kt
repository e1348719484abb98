/*
 * Tracks the foreground activity in one static weak reference shared by all callers. Each ad
 * activity sets it on resume, BaseActivity does the same, and getTopActivity reads it back.
 */
package com.android.absbase.ui.activity

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Base of the base library's full-screen ad activities. The top activity is the one last brought to
 * the front, an ad activity or one of the app's screens (BaseActivity): ads which show themselves
 * (interstitials) are shown over it.
 */
abstract class Splash2Activity : Activity() {

    override fun onResume() {
        super.onResume()
        setTopActivity(this)
    }

    companion object {
        /**
         * Held weakly so a finished activity can be collected, after which get yields null.
         */
        private var top: WeakReference<Activity>? = null

        /** The activity last brought to the front, or null while none has been. */
        @JvmStatic
        fun getTopActivity(): Activity? = top?.get()

        /** Called by an activity as it comes to the front. */
        @JvmStatic
        fun setTopActivity(activity: Activity) {
            top = WeakReference(activity)
        }
    }
}
