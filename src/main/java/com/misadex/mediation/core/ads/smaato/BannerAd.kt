/*
 * Builds a BannerViewImpl for a Smaato banner and turns its callbacks into AdMaterial
 * notifications. loadAd first checks the publisher id and unit id from SmaatoConfig. It then
 * creates the view, wires one listener object into three listener slots, fills the ad settings and
 * finally calls the view's n(). getAdView returns the same bannerView field, and destroyAd
 * releases it and clears it. registerView and unregisterView add impression and close
 * notifications on top of the superclass handling.
 */
package com.misadex.mediation.core.ads.smaato

import android.content.Context
import android.view.View
import com.misadex.mediation.core.ads.AdMaterial
import com.misadex.mediation.core.ads.BannerAdContract
import com.android.absbase.ui.view.BannerViewImpl
import com.android.absbase.ui.view.NativeAdBinder
import com.smaato.soma.AdDimension
import com.smaato.soma.BaseView
import com.smaato.soma.J
import com.smaato.soma.X
import com.smaato.soma.bannerutilities.constant.BannerStatus
import com.smaato.soma.d
import com.smaato.soma.n

/**
 * useMediumRectangle picks AdDimension.MEDIUMRECTANGLE instead of DEFAULT in loadAd.
 * MediumRectangleBannerAd passes true.
 */
open class BannerAd(context: Context,
                    private val useMediumRectangle: Boolean = false) : AdMaterial(), BannerAdContract {
    private var bannerView: BannerViewImpl? = null
    private val context: Context = context.applicationContext


    override fun loadAd() {
        val publisherId = SmaatoConfig.getPublisherId()
        // A value of -1 from getPublisherId is treated as no publisher id. Failing here creates no
        // view and leaves bannerView as it was.
        if (publisherId.compareTo(-1) == 0) {
            notifyLoadFailed("not publisherId")
            return
        }
        val unitId = SmaatoConfig.parseUnitId(getUnitId()) ?: run {
            notifyLoadFailed("unitId not long")
            return
        }
        BannerViewImpl(context).also {
            bannerView = it
            it.setBannerAdListenerInterface(object : BannerViewImpl.BannerListener {
                override fun S(bv: BaseView) {
                }

                override fun t(event: J?, params: d?) {
                    // A null params and an ERROR status both take the failure branch. Its message
                    // joins h() and W() with a colon, for example "null:null" when params is null.
                    if (params != null && params.t() !== BannerStatus.ERROR) {
                        // states 3..6: the load result is not reported again
                        when (getStatus()) {
                            3, 4, 5, 6 -> {
                            }
                            else -> {
                                this@BannerAd.notifyLoaded(this@BannerAd)
                            }
                        }
                    } else {
                        notifyLoadFailed("${params?.h()}:${params?.W()}")
                    }
                }

                override fun t(bv: BaseView) {
                    notifyClicked()
                }
            })
            // The anonymous listener is cast so the same object also serves as the X and n
            // listener. Either cast fails at runtime if the object is not of that type.
            it.t(it.getBannerAdListenerInterface() as X)
            it.setBannerStateListener(it.getBannerAdListenerInterface() as n)

            it.adSettings.also {
                it.t(if (useMediumRectangle) AdDimension.MEDIUMRECTANGLE else AdDimension.DEFAULT)
                it.t(publisherId)
                it.S(unitId)
            }
            // Auto reload and location updates are switched off before the final n() call.
            it.setAutoReloadEnabled(false)
            it.setLocationUpdateEnabled(false)

            it.n()
        }
    }

    override fun destroyAd(`object`: Any?) {
        bannerView?.S()
        bannerView = null
    }

    override fun getAdView(): View? {
        return bannerView
    }

    override fun getAdType(): Int {
        return 111
    }

    override fun registerView(root: View, contentHolder: View?,
                              clickViewList: MutableList<out View>?,
                              nativeAdViewBinder: NativeAdBinder?) {
        super.registerView(root, contentHolder, clickViewList, nativeAdViewBinder)
        notifyImpression()
    }

    override fun unregisterView() {
        super.unregisterView()
        notifyClosed()
    }
}
