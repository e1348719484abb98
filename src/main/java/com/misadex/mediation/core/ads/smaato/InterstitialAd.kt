/*
 * Wraps the SDK's Interstitial. loadAd validates the publisher and unit ids and finds a Context to
 * build the interstitial with. It maps the five listener callbacks to loaded, load-failed,
 * impression, click and closed notifications, then calls n(). show acts only when the
 * interstitial's S() check passes, and it posts the J() call through runTask and runWithContext.
 * destroyAd calls t() on the interstitial and drops the reference, so a later show only logs an
 * error.
 */
package com.misadex.mediation.core.ads.smaato

import android.app.Activity
import android.content.Context
import com.misadex.mediation.core.ads.AdMaterial
import com.misadex.mediation.core.ads.BlockedAd
import com.android.absbase.ui.activity.Splash2Activity
import com.smaato.soma.interstitial.Interstitial

class InterstitialAd(context: Context) : AdMaterial(), BlockedAd {
    private val TAG = InterstitialAd::class.java.name
    private val context: Context = context.applicationContext
    private var interstitialAd: Interstitial? = null

    override fun loadAd() {
        val publisherId = SmaatoConfig.getPublisherId()
        if (publisherId == -1L) {
            notifyLoadFailed("not publisherId")
            return
        }
        val unitId = SmaatoConfig.parseUnitId(getUnitId()) ?: run {
            notifyLoadFailed("unitId not long")
            return
        }
        // The stored context is the application context, so the top activity from Splash2Activity
        // is normally used. A null top activity is reported as a load failure.
        val runnableContext: Context = when (context) {
            is Activity -> context
            else -> Splash2Activity.getTopActivity() as Context?
        } ?: run {
            notifyLoadFailed("no top activity")
            return
        }
        Interstitial(runnableContext).also {
            interstitialAd = it
            it.t(object : com.smaato.soma.interstitial.S {
                override fun X() {
                    notifyLoaded(this@InterstitialAd)
                }

                override fun J() {
                    notifyLoadFailed("Failed To Load Ad")
                }

                override fun S() {
                    notifyImpression()
                }

                override fun z() {
                    notifyClicked()
                }

                override fun t() {
                    notifyClosed()
                }
            })
            // The publisher id goes to the settings' t(Long) and the unit id to S. The later
            // t(false) is a separate overload that takes a Boolean.
            it.adSettings.t(publisherId);
            it.adSettings.S(unitId)
            it.setLocationUpdateEnabled(false)
            it.adSettings.t(false)
            it.n()
        }
    }

    override fun destroyAd(`object`: Any?) {
        interstitialAd?.t()
        interstitialAd = null
    }

    override fun getAdType(): Int {
        return 113
    }

    override fun show() {
        interstitialAd?.let { interstitial ->
            if (interstitial.S()) {
                runTask(Runnable {
                    logEvent(getUnitId(), "callshow")
                    runWithContext(context, Runnable {
                        var msg = ""
                        // Exceptions from J() are logged and reported through notifyShowFailed. A
                        // call that succeeds reports nothing here; impression and close arrive
                        // through the listener set in loadAd.
                        try {
                            interstitial.J()
                        } catch (e: Exception) {
                            msg = "show error:${e.message}"
                            e.printStackTrace()
                            logError(getUnitId(), msg)
                            notifyShowFailed()
                        }
                    })
                })
                return
            }
        }
        logError(getUnitId(), "show error: no ready to show")
    }
}
