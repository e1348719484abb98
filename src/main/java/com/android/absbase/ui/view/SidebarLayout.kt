/*
 * Loads a cached ad through a BaseAdIconView and, when a native ad arrives, puts its view into the
 * cover layout and reports onAdLoaded. playRevealAnimation fades and scales the click layout in,
 * then loops a pulse, and schedules hideAd so the fade-out ends just before the given duration.
 * hideAd reverses the reveal, may report onAdHidden, and always releases the cached ad from the
 * AdManager. Animation work is posted to a main-looper handler.
 */
package com.android.absbase.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.all.`in`.one.R
import com.android.absbase.AppContext
import com.misadex.mediation.core.ads.AdIntentBuilder
import com.misadex.mediation.core.ads.AdManager
import com.misadex.mediation.core.ads.AdMaterial
import com.misadex.mediation.core.ads.NativeViewMaterial
import com.misadex.mediation.core.ads.TemplateViewMaterial

class SidebarLayout : FrameLayout, AdSidebar {

    private var callback: AdSidebar.AdSidebarCallback? = null
    private var adViewInterface: AdMaterial? = null
    private var adIconView: BaseAdIconView? = null
    private var adContentView: View? = null
    private var coverLayout: ViewGroup? = null
    private var contentLayout: View? = null
    private var animator: ValueAnimator? = null
    private var adCache: String? = null
    private var showing: Boolean = false

    private val handler = Handler(Looper.getMainLooper())
    private val animDuration = 320

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The inflated layout must contain these two ids; without them the reveal and the ad
        // content are skipped through the null-safe calls.
        contentLayout = findViewById(R.id.native_ad_style1_click_layout)
        coverLayout = findViewById(R.id.cover_layout)
    }

    @SuppressLint("CheckResult")
    override fun showAd(adCache: String, callback: AdSidebar.AdSidebarCallback?) {
        this.adCache = adCache
        this.callback = callback
        // If no intent can be built for this cache key, nothing loads and the callback is never
        // called.
        val adConfig = AdIntentBuilder.build(adCache, AdManager.getInstance().getAd(adCache))
        adConfig?.let {
            val adIconView = BaseAdIconView(context)
            this.adIconView = adIconView
            adIconView.setOnActionListener(object : BaseAdIconView.OnActionListener {
                override fun onAction(imageView: ImageView, isNativeAd: Boolean) {
                    // Non-native results are ignored, so onAdLoaded fires only for native ads.
                    if (!isNativeAd) return

                    // The icon view is the fallback content; a native or template material's own
                    // view replaces it when it creates one.
                    adContentView = adIconView
                    adViewInterface = adIconView.adViewInterface.getMaterial()
                    if (adViewInterface is NativeViewMaterial) {
                        val view = (adViewInterface as NativeViewMaterial).createView(AppContext.getContext(), adIconView.adViewInterface)
                        if (view != null) {
                            adContentView = view
                        }
                    } else if (adViewInterface is TemplateViewMaterial) {
                        val view = (adViewInterface as TemplateViewMaterial).createView(AppContext.getContext(), adIconView.adViewInterface)
                        if (view != null) {
                            adContentView = view
                        }
                    }
                    coverLayout?.run {
                        addView(adContentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                    }

                    callback?.onAdLoaded()
                }

            })
            adIconView.adViewInterface.load(it)
        }
    }

    /**
     * Null until showAd has built an icon view.
     */
    override fun getAdView(): AdViewInterface? = adIconView?.adViewInterface

    override fun setAdTouchStyle(touchStyle: Int) {

    }

    override fun playRevealAnimation(duration: Long) {
        val animator = this.animator
        val contentLayout = this.contentLayout

        // The pulse is built once, and its listener keeps the contentLayout read on this first
        // call. It runs 1.1, 1.0, 1.1 over 480ms forever, starting at the scale the reveal ends
        // on, so the hand-off has no jump.
        if (animator == null) {
            this.animator = ValueAnimator.ofFloat(1.1f, 1.0f, 1.1f).apply {
                this.duration = 480
                addUpdateListener {
                    val scale = it.animatedValue as Float
                    contentLayout?.scaleX = scale
                    contentLayout?.scaleY = scale
                }
                repeatCount = ValueAnimator.INFINITE
            }
        }

        // Posting puts the view changes on the UI thread. Because showing is set in here, a hideAd
        // that runs before this does not animate.
        handler.post(object : Runnable {
            override fun run() {
                showing = true
                contentLayout?.run {
                    visibility = View.VISIBLE
                    scaleX = 0.5f
                    scaleY = 0.5f
                    alpha = 0.0f
                    animate().alpha(1.0f).scaleY(1.1f).scaleX(1.1f).run {
                        setDuration(animDuration.toLong())
                        // This listener stays on the view's ViewPropertyAnimator until hideAd sets
                        // its own, so the fade-out's end does not restart the pulse.
                        animate().setListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {

                            }

                            override fun onAnimationEnd(animation: Animator) {
                                this@SidebarLayout.animator?.start()
                            }

                            override fun onAnimationCancel(animation: Animator) {

                            }

                            override fun onAnimationStart(animation: Animator) {

                            }
                        })
                    }
                }
            }
        })

        // Hiding starts animDuration plus 50ms before the end so its 320ms fade finishes early:
        // duration 3000 hides at 2630 and ends at about 2950.
        handler.postDelayed(object : Runnable {
            override fun run() {
                hideAd(true)
            }
        }, duration - animDuration - 50)
    }

    override fun hideAd(notifyCallback: Boolean) {
        val animator = this.animator

        // Only a reveal that has run is faded out; the pulse is cancelled first so it stops
        // overwriting the scale.
        if (showing && animator != null) {
            animator.cancel()
            showing = false
            contentLayout?.run {
                animate().alpha(0.0f).scaleY(0.5f).scaleX(0.5f).run {
                    setDuration(animDuration.toLong())
                    animate().setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // callback is dropped after the fade so a later hide cannot notify it
                            // again.
                            if (notifyCallback) callback?.onAdHidden()
                            callback = null
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationStart(animation: Animator) {

                        }
                    })
                }
            }
        }

        // The release runs on every call, even when nothing was shown; adCache is null if showAd
        // never ran.
        AdManager.getInstance().releaseAd(adCache)
    }
}
