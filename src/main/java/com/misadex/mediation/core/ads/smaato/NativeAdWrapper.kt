/*
 * Extends NativeAd so that a successful native response can be held back. t(event, params) stores
 * the response and lets a NativeAdListener claim it, and deliverAd later passes the stored pair to
 * NativeAd's handling. t(listener) keeps the listener for that check. t() clears the listener,
 * event and response after the superclass cleanup.
 */
package com.misadex.mediation.core.ads.smaato

import android.content.Context
import android.view.View
import android.widget.TextView
import com.smaato.soma.AdType
import com.smaato.soma.ErrorCode
import com.smaato.soma.J
import com.smaato.soma.X
import com.smaato.soma.d
import com.smaato.soma.internal.X.t_2
import com.smaato.soma.nativead.NativeAd

class NativeAdWrapper(private val context: Context) : NativeAd(context) {

    interface NativeAdListener : X {
        fun handleAd(event: J?, params: d?): Boolean
    }

    private var adView: J? = null
    private var response: d? = null
    private var listener: X? = null

    override fun t(event: J?, params: d?) {
        // Only a NO_ERROR response of AdType.NATIVE is stored. Any other response, or a listener
        // returning false, goes on to the superclass.
        if (params?.h() == ErrorCode.NO_ERROR
                && params?.v() == AdType.NATIVE) {
            adView = event
            response = params
            (listener as? NativeAdListener)?.let {
                if (it.handleAd(event, params)) return
            }
        }
        super.t(event, params)
    }

    /**
     * Exceptions from the superclass call are caught and dropped, so they never reach the caller.
     */
    protected override fun t(params: d?) {
        try {
            super.t(params)
        } catch (e: Exception) {
        }
    }

    override fun t(listener: X) {
        super.t(listener)
        this.listener = listener
    }

    override fun t() {
        super.t()
        listener = null
        adView = null
        response = null
    }

    val adData: t_2?
        get() = response?.e()

    fun deliverAd() {
        super.t(adView, response)
    }

    /**
     * When ad data exists, calls S.t with its n() and the context. J(v) is then called in every
     * case.
     */
    fun handleClick(v: View? = null) {
        adData?.let {
            com.smaato.soma.S.t(it.n(), context)
        }
        J(v)
    }

    fun bindView(view: View?) {
        view?.let {
            adData?.let { data ->
                (it as? TextView)?.text = data.v()
            }
            it.setOnClickListener {
                handleClick(it)
            }
        }
    }
}
