// Stand-in for the ad mediation SDK: one ad. The base of the network adapters
// (com.misadex.mediation.core.ads.smaato) and of the house ad; it reports the ad's events to the
// listener of the load that made it.
package com.misadex.mediation.core.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.android.absbase.ui.view.NativeAdBinder

abstract class AdMaterial {
    private val handler = Handler(Looper.getMainLooper())
    private var key: String = ""
    private var unitId: String? = null
    private var listener: AdListener? = null
    private var status = STATUS_NEW
    private var adObject: Any? = null

    internal fun attach(key: String, unitId: String?, listener: AdListener) {
        this.key = key
        this.unitId = unitId
        this.listener = listener
        status = STATUS_LOADING
    }

    open fun loadAd() {}

    open fun destroyAd(`object`: Any?) {}

    open fun getAdView(): View? = null

    abstract fun getAdType(): Int

    open fun registerView(root: View, contentHolder: View?, clickViews: MutableList<out View>?, binder: NativeAdBinder?) {}

    open fun unregisterView() {}

    open fun show() {}

    open fun performClick() {
        notifyClicked()
    }

    fun getUnitId(): String? = unitId

    /** 1 loading; 3 to 6 once the load is over: loaded, failed, shown, released. */
    fun getStatus(): Int = status

    fun getAdObject(): Any? = adObject

    fun notifyLoaded(ad: AdMaterial) {
        status = STATUS_LOADED
        adObject = ad
        listener?.onAdLoaded(key)
    }

    fun notifyLoadFailed(error: String) {
        status = STATUS_FAILED
        listener?.onAdFailed(error)
    }

    fun notifyClicked() {
        logEvent(unitId, "click")
    }

    fun notifyImpression() {
        status = STATUS_SHOWN
        listener?.onAdShown(key)
    }

    fun notifyClosed() {
        listener?.onAdClosed(key)
    }

    /** A show that failed ends the show as a close does. */
    fun notifyShowFailed() {
        logError(unitId, "show failed")
        notifyClosed()
    }

    fun runTask(task: Runnable) {
        handler.post(task)
    }

    fun runWithContext(context: Context, task: Runnable) {
        task.run()
    }

    fun logEvent(unitId: String?, event: String) {
        Log.d(TAG, "$unitId: $event")
    }

    fun logError(unitId: String?, error: String) {
        Log.w(TAG, "$unitId: $error")
    }

    /** Unregisters and destroys the ad and frees its key in [AdManager]; later calls do nothing. */
    fun release() {
        if (status == STATUS_RELEASED) return
        status = STATUS_RELEASED
        unregisterView()
        destroyAd(adObject)
        AdManager.getInstance().remove(key, this)
        listener = null
    }

    private companion object {
        const val TAG = "AdMaterial"
        const val STATUS_NEW = 0
        const val STATUS_LOADING = 1
        const val STATUS_LOADED = 3
        const val STATUS_FAILED = 4
        const val STATUS_SHOWN = 5
        const val STATUS_RELEASED = 6
    }
}
