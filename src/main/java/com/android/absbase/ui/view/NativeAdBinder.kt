/*
 * Binds one ad, fetched from AdManager by a key in an Intent, into the child views of a container,
 * and handles the clicks and touches that follow. The Factory finds the views through a key-to-id
 * map and fills the binder's fields. bindAd checks the required views, releases the previous ad
 * through resetState and reads the display options from the intent extras. It then either fills
 * cover, icon, options and text views for NativeAdContent, or inserts the ready-made view of a
 * BannerAdContract. Size-dependent work (title/body fitting and the call-to-action/cancel width
 * split) runs later from onAdShown through one-shot pre-draw listeners, so bindAd must come first.
 * onClick, performAdClick and isTouchInClickArea act on the click mode, click-area flags and view
 * lists that bindAd stored, and dismissAd clears image loads and state and hides the container.
 */
package com.android.absbase.ui.view

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.all.`in`.one.R
import com.android.absbase.AppContext
import com.android.absbase.utils.BuildUtils
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.executor.MainThreadExecutor
import com.google.android.gms.ads.NativeExpressAdView
import com.misadex.mediation.core.ads.AdManager
import com.misadex.mediation.core.ads.AdMaterial
import com.misadex.mediation.core.ads.AdMobContentAd
import com.misadex.mediation.core.ads.AdMobWrapper
import com.misadex.mediation.core.ads.AdSdk
import com.misadex.mediation.core.ads.AdWrapper
import com.misadex.mediation.core.ads.BannerAdContract
import com.misadex.mediation.core.ads.BlockedAd
import com.misadex.mediation.core.ads.FeedNativeAd
import com.misadex.mediation.core.ads.ImageLoader
import com.misadex.mediation.core.ads.ImageRequestListener
import com.misadex.mediation.core.ads.MediaNativeAd
import com.misadex.mediation.core.ads.NativeAdContent
import com.misadex.mediation.core.ads.PartnerNativeAd

import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.math.max
import kotlin.math.min

/**
 * Advertisement view binder/manager.
 *
 * Binds the material of a native or banner ad into the views of a container and handles clicks on them.
 */
class NativeAdBinder(val adContainer: ViewGroup) : View.OnClickListener {
    /**
     * Placeholder shown over the cover area; resetState makes it visible, and it is hidden once a
     * media view is inserted, a cached cover is set or the cover image load succeeds.
     */
    var loadingView: View? = null
    /**
     * Set only when the ad supplies no icon view and bindAd creates a plain ImageView for the icon
     * URL.
     */
    var iconImageView: ImageView? = null
        private set
    /**
     * ImageView that bindAd creates for a cover URL when the ad has no media view; resetState sets
     * it back to null.
     */
    var coverImageView: ImageView? = null
        private set

    var coverLayout: ViewGroup? = null
    var iconLayout: ViewGroup? = null
    var optionsLayout: ViewGroup? = null
    /**
     * Alternative home for the ad's options view; validateViews requires this or optionsLayout,
     * and useTagLayout decides which one bindAd fills.
     */
    var optionsLayoutInTag: ViewGroup? = null

    var titleView: TextView? = null
    var bodyView: TextView? = null
    var callToAction: View? = null

    var ratingBar: RatingBar? = null
    var adMarkView: View? = null
    /**
     * Ready-made banner view added straight into adContainer; resetState detaches it so the next
     * bind starts from the bare container.
     */
    private var expressAdView: View? = null
    /**
     * Media view supplied by a NativeAdContent ad; resetState hands it back through
     * releaseMediaView before releasing the ad.
     */
    private var mediaContentView: View? = null

    var callToActionCancel: View? = null

    var nativeLayout: ViewGroup? = null
    /**
     * View that performAdClick clicks: the call-to-action for native ads, the banner's own view
     * for BannerAdContract ads.
     */
    private var clickTargetView: View? = null
    var closeView: View? = null
    var tagLayout: ViewGroup? = null

    /**
     * Compared by identity in bindAd, so binding the same ad object again returns early without a
     * reset.
     */
    var currentAd: AdMaterial? = null
        private set
    private var currentAdKey: String? = null

    /**
     * Result of AdManager.resolveAdType; 12 turns on the progress split, and 23 raises the text
     * character limits and makes title/body clickable.
     */
    var adType: Int = 0
        private set
    /**
     * Kept across binds, because bindAd reads key_12 with the current value as its default.
     */
    private var placeholderResId: Int = 0
    private var progressPercent: Int = 0
    /**
     * Starts at 5 after every reset; 0 from the intent is mapped to 5, and 3 survives only for ad
     * type 12.
     */
    var clickMode: Int = 0
        private set
    /**
     * Bit mask from key_16; isTouchInClickArea tests the bits 1, 2, 4, 8 and 16 one by one against
     * quarter-strips of the ad.
     */
    private var clickAreaFlags: Int = 0
    var imageLoadListener: ImageLoadListener? = null
    /**
     * Computed once per binder; when true, a MediaNativeAd without a media view makes bindAd throw
     * instead of falling back to a cover image.
     */
    private val strictMode: Boolean

    private var autoEllipsize: Boolean = false
    /**
     * Set by the pre-draw listeners in applyTextEllipsis when the title or body does not fit; the
     * body listener stops when it is already true.
     */
    var isTitleTruncated: Boolean = false
    private var hasProgressBar: Boolean = false
    private var useTagLayout: Boolean = false

    private val mediaViews = ArrayList<View>()
    /**
     * Views that carry this binder as click listener; bindAd passes a copy of them to
     * registerView, and onClick routes clicks on them to performAdClick.
     */
    private val clickableViews = ArrayList<View>()
    /**
     * Filled at the end of a successful bindAd from clickableViews, the call-to-action and the
     * click target, and emptied by resetState.
     */
    private val hitTestViews = ArrayList<View>()
    private val pendingViews = ArrayList<View>()
    private var coverImageUrl: String? = null

    /**
     * Told whether a cover or icon image ended up in its ImageView, either from a drawable the ad
     * already held or from loadImage.
     */
    interface ImageLoadListener {
        fun onImageLoaded(img: ImageView, success: Boolean)
    }

    init {
        // Debug builds and SDK test mode both enable strict checks.
        this.strictMode = BuildUtils.isDebug() || AdSdk.isTestMode()
    }

    /**
     * Applies layout adjustments that depend on the rendered size (ellipsize text, update progress bars, etc.).
     */
    fun onAdShown() {
        // Both steps only register pre-draw listeners, so they take effect on the next frame, once
        // the views have their measured sizes.
        if (autoEllipsize)
            applyTextEllipsis()
        if (hasProgressBar)
            updateProgress(progressPercent)
    }

    /**
     * Detaches the content from its parent.
     */
    fun detachFromParent() {
        // The container is removed only when its parent is a ViewGroup; otherwise nothing happens.
        val parent = adContainer.parent
        if (parent is ViewGroup) {
            parent.removeView(adContainer)
        }
    }

    /**
     * Validates that all mandatory views have been initialized by the factory.
     */
    private fun validateViews() {
        // Called first in bindAd, so a missing required view throws before any previous ad is
        // reset; rating bar, cover, loading, cancel, close and tag views are optional.
        if (titleView == null) {
            throw RuntimeException("atv is null...")
        }
        if (iconLayout == null) {
            throw RuntimeException("aiiv is null...")
        }
        if (callToAction == null) {
            throw RuntimeException("aav is null...")
        }
        if (adMarkView == null) {
            throw RuntimeException("amiv is null...")
        }
        // Either options container is enough, because bindAd falls back from one to the other.
        if (optionsLayout == null && optionsLayoutInTag == null) {
            throw RuntimeException("accfl is null...")
        }
    }

    /**
     * Clears the pending view list.
     */
    private fun clearPendingViews() {
        pendingViews.clear()
    }

    /**
     * Convenience setter for TextView to handle RTL and null safe bindings.
     */
    private fun setTextSafely(view: TextView?, text: CharSequence?) {
        // Lay out the text in the direction of the current locale when supported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && view != null) {
            view.setTextDirection(View.TEXT_DIRECTION_LOCALE)
        }
        // A null view makes both steps no-ops.
        view?.text = text
    }

    /**
     * Resets all internal state before a new ad is bound.
     */
    private fun resetState() {
        adContainer.visibility = View.VISIBLE

        // The media view is released before the ad itself, while the ad object is still usable.
        currentAd?.let {
            if (it is NativeAdContent) {
                it.releaseMediaView(mediaContentView)
            }
            // Release the previous ad.
            it.release()
        }
        currentAd = null
        adType = 0
        clickMode = 5
        imageLoadListener = null
        // Clear all clickable views.
        clickableViews.forEach { it.setOnClickListener(null) }
        clickableViews.clear()
        hitTestViews.clear()
        autoEllipsize = false
        progressPercent = 0
        coverImageView = null
        coverImageUrl = null
        mediaContentView = null

        // The call-to-action is never in clickableViews, so its listener is cleared separately.
        callToAction?.setOnClickListener(null)
        clickTargetView = null

        hasProgressBar = false

        // Remove the previous express ad view.
        expressAdView?.let { express ->
            (express.parent as? ViewGroup)?.removeView(express)
            // The first removal covers any parent; this one covers adContainer and is harmless if
            // the view is already gone.
            adContainer.removeView(express)
            expressAdView = null
        }

        // Reset layout/pending view state.
        coverLayout?.apply {
            // Cover and icon containers are emptied because bindAd adds fresh children to them
            // each time.
            removeAllViews()
            visibility = View.VISIBLE
        }

        iconLayout?.removeAllViews()
        optionsLayout?.removeAllViews()
        nativeLayout?.visibility = View.VISIBLE
        bodyView?.visibility = View.VISIBLE
        adMarkView?.visibility = View.VISIBLE
        loadingView?.visibility = View.VISIBLE
        mediaViews.clear()
        adContainer.setOnClickListener(null)
        // The close button is re-armed here, so it reaches onClick even when no ad binds
        // successfully afterwards.
        closeView?.setOnClickListener(this)

        clearPendingViews()
        currentAdKey = null
    }

    /**
     * Bind an ad from an incoming intent.
     *
     * @param intent carries the ad key and the display options
     */
    fun bindAd(intent: Intent): Boolean {
        // Throws for a missing required view before the ad lookup; returns false when no ad is
        // found for key_1 or the ad cannot be shown, and true when it is bound or already bound.
        validateViews()

        val adKey = intent.getStringExtra("key_1")

        // A wrapper is unwrapped once, so the type checks below see the inner ad.
        var adOrWrapper: Any? = AdManager.getInstance().getAd(adKey)
        if (adOrWrapper != null && adOrWrapper is AdWrapper<*>) {
            adOrWrapper = adOrWrapper.unwrap()
        }
        if (adOrWrapper == null) {
            return false
        }

        // Null when the object is not an AdMaterial; the branches below still test the unwrapped
        // object itself.
        val ad: AdMaterial? = adOrWrapper as? AdMaterial

        // Same ad -> skip rebind.
        if (currentAd != null && ad === currentAd) {
            // Returning here leaves all options from the intent unapplied, because the same ad is
            // already on screen.
            return true
        }

        // Clean up previous ad before binding a new one.
        resetState()
        // Falls back to the application context when the container has none.
        val context = adContainer.context ?: AppContext.get()

        currentAdKey = adKey
        // The type is resolved from the unwrapped object, not from the AdMaterial cast.
        adType = AdManager.resolveAdType(adOrWrapper)
        currentAd = ad

        clickMode = intent.getIntExtra("key_5", 5)
        if (0 == clickMode) {
            clickMode = 5
        }
        clickAreaFlags = intent.getIntExtra("key_16", 0)
        // Ad type 12 always gets the progress split in onAdShown; other types cannot keep click
        // mode 3.
        if (adType == 12) {
            hasProgressBar = true
        } else if (3 == clickMode) {
            // Click mode 3 is only kept for ad type 12; fall back to the default.
            clickMode = 5
        }
        progressPercent = intent.getIntExtra("key_6", 0)
        // Text fitting is on unless the intent turns it off.
        autoEllipsize = intent.getBooleanExtra("key_9", true)

        placeholderResId = intent.getIntExtra("key_12", placeholderResId)

        useTagLayout = intent.getBooleanExtra("key_15", false)

        // With the tag layout in use, tagLayout is hidden and options go to optionsLayout.
        tagLayout?.visibility = if (useTagLayout) View.GONE else View.VISIBLE

        // Media display preferences.
        val isCaptionShown = intent.getBooleanExtra("key_7", false)
        val screenWidth = DimenUtils.screenWidth(context)
        // Default to 65% of the screen width.
        val captionHeightMax = intent.getIntExtra("key_8", (screenWidth * 0.65).toInt())

        val container = adContainer

        if (adOrWrapper is NativeAdContent) {
            // The bundle keys carry the texts and image URLs; missing ones become empty strings,
            // rating 0 and the call-to-action text "Download".
            val extras = intent.extras ?: Bundle.EMPTY
            val coverImageUrl = extras.getString("bundle_key_1", "")
            val iconUrl = extras.getString("bundle_key_2", "")
            val appRating = extras.getFloat("bundle_key_3", 0f)
            val callToActionTitle = extras.getString("bundle_key_4", "Download")
            val adDescription = extras.getString("bundle_key_5", "")
            val adTitle = extras.getString("bundle_key_6", "")

            coverLayout?.let { coverContainer ->
                coverContainer.visibility = View.VISIBLE

                loadingView?.let { loading ->
                    val loadingParams = loading.getLayoutParams()
                    loadingParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    loadingParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    loading.setBackgroundResource(placeholderResId)
                    if (loading is ImageView) {
                        loading.setImageBitmap(null)
                    }
                }

                // Centered wrap-content params matching the cover container's type, shared by the
                // media view and the cover image.
                val params = createLayoutParams(coverContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                // Prefer the ad's own media view, then a cover image.
                val mediaView = adOrWrapper.getMediaView()
                mediaContentView = mediaView
                if (mediaView != null) {
                    loadingView?.visibility = View.GONE

                    // Cap the height when requested, otherwise use the container's minimum height.
                    val measuredHeight = coverContainer.minimumHeight
                    if (isCaptionShown && measuredHeight > captionHeightMax) {
                        params.height = captionHeightMax
                    } else if (measuredHeight != 0) {
                        params.height = measuredHeight
                    }

                    coverContainer.removeAllViews()

                    // The ad prepares its media view before it is added to the layout.
                    adOrWrapper.prepareView(mediaView)
                    coverContainer.addView(mediaView, params)
                }

                if (mediaContentView == null) {
                    if (coverImageUrl.isNullOrEmpty()) {
                        // No media view and no cover URL: the whole cover area is hidden.
                        coverContainer.visibility = View.GONE
                    } else {
                        val img = ImageView(context)
                        coverImageView = img
                        this@NativeAdBinder.coverImageUrl = coverImageUrl

                        val st = ImageView.ScaleType.FIT_CENTER
                        img.scaleType = st
                        img.adjustViewBounds = true
                        // Fit-center scaling with adjusted bounds keeps the image within the
                        // screen width and, with captions, within the height cap.
                        img.maxWidth = screenWidth
                        if (isCaptionShown) {
                            img.maxHeight = captionHeightMax
                        }

                        // Prefer a drawable already held by the ad (if present).
                        val cachedCover = adOrWrapper.getCoverDrawable()
                        // A drawable already held by the ad is used at once and counts as a
                        // successful load; otherwise loadImage fetches the URL.
                        if (cachedCover != null) {
                            img.setImageDrawable(cachedCover)
                            if (imageLoadListener != null) {
                                imageLoadListener!!.onImageLoaded(img, true)
                            }
                            loadingView?.visibility = View.GONE
                        } else {
                            // Attempt 0 of at most three; the screen width is passed as a size
                            // limit only when captions are shown.
                            loadImage(coverImageUrl, img, st, true, 0, if (isCaptionShown) screenWidth else Int.MIN_VALUE)
                        }
                        coverContainer.removeAllViews()
                        coverContainer.addView(img, params)
                    }
                }
            }

            // In strict mode a media ad that produced no media view is treated as an error rather
            // than shown with a cover image.
            if (strictMode && mediaContentView == null && adOrWrapper is MediaNativeAd) {
                throw RuntimeException("fna not media view")
            }

            // Icon: use the ad's icon view or create an ImageView.
            iconLayout?.let { layout ->
                val params = createLayoutParams(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // The ad's own icon view is preferred; only a created ImageView is kept in
                // iconImageView for loading and later clearing.
                var iconView = adOrWrapper.getIconView()
                if (iconView == null) {
                    iconView = ImageView(context)
                    iconImageView = iconView
                } else {
                    // Let the ad prepare its own icon view.
                    adOrWrapper.prepareView(iconView)
                }
                layout.removeAllViews()
                layout.addView(iconView, params)
            }

            iconImageView?.let { img ->
                img.setBackgroundResource(placeholderResId)
                img.setImageBitmap(null)
                val cachedIcon = adOrWrapper.getIconDrawable()
                if (cachedIcon != null) {
                    img.setBackground(null)
                    img.setImageDrawable(cachedIcon)
                    if (imageLoadListener != null) {
                        imageLoadListener!!.onImageLoaded(img, true)
                    }
                } else {
                    // The icon keeps its current scale type, and no size limit is passed.
                    loadImage(iconUrl, img, img.scaleType, false, 0, Int.MIN_VALUE)
                }
            }

            adOrWrapper.getOptionsView()?.also { iconContainer ->
                var params = iconContainer.getLayoutParams()
                // With the tag layout, options always go to optionsLayout; otherwise
                // optionsLayoutInTag is preferred and optionsLayout is the fallback.
                val target = if (useTagLayout) {
                    optionsLayout
                } else {
                    optionsLayoutInTag ?: optionsLayout
                }

                target?.let { top ->
                    if (params == null) {
                        // Layout params the options view already has are kept; new centered
                        // wrap-content params are made only when it has none.
                        params = createLayoutParams(top, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                    top.removeAllViews()
                    adOrWrapper.prepareView(iconContainer)

                    top.addView(iconContainer, params)
                }

                // The options view is recorded even when neither container exists to receive it.
                mediaViews.add(iconContainer)
            }

            setTextSafely(titleView, adTitle)
            setTextSafely(bodyView, adDescription)
            val cta = callToAction
            // The call-to-action text is replaced only when the bundle gives a non-empty text and
            // the view is a TextView.
            if (!TextUtils.isEmpty(callToActionTitle)) {
                if (cta is TextView) {
                    setTextSafely(cta, callToActionTitle)
                }
            }

            // Must run after the cover, media and icon views are set, because the listeners are
            // attached to those fields.
            registerClickListeners()
            clickTargetView = cta

            // Update ad label/marking.
            if (adOrWrapper is AdMobContentAd) {
                adMarkView?.visibility = View.GONE
            } else if (adOrWrapper is AdMobWrapper) {
                adMarkView?.visibility = View.GONE
            } else if (adOrWrapper is PartnerNativeAd) {
            } else if (adOrWrapper is FeedNativeAd) {
            }

            // Register the bound views with the ad.
            if (adOrWrapper is AdMaterial) {
                // The copy keeps later changes to clickableViews from altering the list handed to
                // the ad.
                val clickableViewsCopy = ArrayList<View>(clickableViews)
                adOrWrapper.registerView(container, cta, clickableViewsCopy, this)
            }
        } else if (adOrWrapper is BlockedAd) {
            // Blocked ads should not be displayed.
            return false
        } else if (adOrWrapper is BannerAdContract) {
            // Ads that provide a ready-made view.
            nativeLayout?.visibility = View.GONE
            expressAdView?.let {
                container.removeView(it)
            }

            val expressView = adOrWrapper.getAdView()
            expressAdView = expressView
            // A banner without a view cannot be shown, so the bind fails here after state was
            // already reset.
            if (expressView == null) {
                return false
            }

            if (adOrWrapper is AdMaterial) {
                // Banner ads get no list of extra clickable views.
                adOrWrapper.registerView(container, expressView, null, this)
            }
            // The banner view becomes the click target, so performAdClick clicks it instead of the
            // call-to-action.
            clickTargetView = expressView
            registerClickListeners()

            // Determine size of the express ad.
            var width = ViewGroup.LayoutParams.MATCH_PARENT
            var height = ViewGroup.LayoutParams.WRAP_CONTENT
            // An AdMob NativeExpressAdView gets its exact ad size in pixels; other banners fill
            // the width with wrap-content height.
            if (expressView is NativeExpressAdView) {
                val adSize = expressView.adSize
                width = adSize.getWidthInPixels(context)
                height = adSize.getHeightInPixels(context)
            }

            // Remove from previous parent if any.
            (expressView.parent as? ViewGroup)?.removeView(expressView)

            // Center the view inside a RelativeLayout container.
            if (container is RelativeLayout) {
                container.gravity = Gravity.CENTER
            }
            // The banner view is detached from any earlier parent just above, so adding it here
            // cannot fail for having a parent.
            container.addView(expressView, width, height)
        } else if (BuildUtils.isDebug()) {
            // Debug builds stop on an unknown ad class; release builds return false instead.
            throw RuntimeException("Unknown class:" + adOrWrapper.javaClass.name)
        } else {
            // Unsupported ad type in release builds: abort without crashing.
            return false
        }

        // Collect the views used for hit testing.
        if (clickableViews.isNotEmpty()) {
            hitTestViews.addAll(clickableViews)
        }
        val cta = callToAction
        if (cta != null) {
            hitTestViews.add(cta)
        }
        if (clickTargetView != null && clickTargetView !== cta) {
            hitTestViews.add(clickTargetView!!)
        }

        container.visibility = View.VISIBLE
        // Passing null brings both overlays forward, unless one of them is null, which matches the
        // null argument.
        bringOverlaysToFront(null)
        return true
    }

    /**
     * Create LayoutParams based on the parent ViewGroup type.
     */
    private fun createLayoutParams(container: ViewGroup, width: Int, height: Int): ViewGroup.LayoutParams {
        // Example: a LinearLayout parent gets LinearLayout params with centered gravity, a
        // RelativeLayout parent gets CENTER_IN_PARENT, and any other ViewGroup gets plain params
        // without centering.
        if (container is LinearLayout) {
            val params = LinearLayout.LayoutParams(width, height)
            params.gravity = Gravity.CENTER
            return params
        } else if (container is RelativeLayout) {
            val params = RelativeLayout.LayoutParams(width, height)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            return params
        } else if (container is FrameLayout) {
            val params = FrameLayout.LayoutParams(width, height)
            params.gravity = Gravity.CENTER
            return params
        }
        return ViewGroup.LayoutParams(width, height)
    }

    /**
     * Bring predefined overlays (ad badge / options menu) to the front unless the caller requests otherwise.
     */
    fun bringOverlaysToFront(skipView: View?) {
        // Matching either overlay skips both of them; a null overlay also matches a null skipView.
        if (skipView == adMarkView || skipView == optionsLayout) return

        adMarkView?.let { adContainer.bringChildToFront(it) }
        optionsLayout?.let { adContainer.bringChildToFront(it) }
    }

    /**
     * Splits the width between the call-to-action and the cancel button by the given percentage.
     */
    fun updateProgress(percentage: Int) {
        // The cancel button is hidden first and stays hidden when there is no call-to-action or
        // the percentage clamps to 0.
        if (callToActionCancel == null) {
            return
        }
        callToActionCancel!!.visibility = View.GONE
        if (callToAction == null) {
            return
        }

        // Example: 150 clamps to 100, and -20 clamps to 0, which returns here.
        val percent = max(0, min(100, percentage))
        if (0 == percent) {
            return
        }

        // The split needs the call-to-action's measured width, so it is done in a one-shot
        // listener just before the next draw.
        val observer = adContainer.viewTreeObserver ?: return
        observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                var parentWidth = 0f
                var buttonLabelWidth = 0f
                val cta = callToAction
                val cancel = callToActionCancel
                // The listener removes itself through the observer it was added to while that is
                // alive, otherwise through the call-to-action's current observer.
                if (observer != null && observer.isAlive) {
                    observer.removeOnPreDrawListener(this)
                } else {
                    if (null != cta) {
                        val vto = cta.viewTreeObserver
                        vto?.removeOnPreDrawListener(this)
                    }
                }
                if (cta != null) {
                    val width = cta.measuredWidth
                    if (0 == width) {
                        // An unmeasured call-to-action skips this frame; the listener is already
                        // removed, so the split is not retried.
                        return false
                    }
                    if (cancel != null)
                        cancel.visibility = View.VISIBLE

                    var lpCancel: ViewGroup.LayoutParams? = null
                    if (cancel != null) {
                        lpCancel = cancel.layoutParams
                    }
                    val lpCta = cta.layoutParams

                    // The usable width is the call-to-action's measured width minus 5 dp, and each
                    // label width gets 10 dp of padding added.
                    val maxTotal = width.toFloat() - DimenUtils.dpToPx(AppContext.get(), 5f)
                    var framePadding = DimenUtils.dpToPx(AppContext.get(), 10f)
                    if (cta is TextView) {
                        buttonLabelWidth = cta.getPaint().measureText(cta.getText()?.toString() ?: "") + framePadding
                    }
                    if (cancel is TextView) {
                        parentWidth = cancel.getPaint().measureText(cancel.getText()?.toString() ?: "") + framePadding
                    }

                    // Example: width 500 px at density 1 gives 495; with 30 percent,
                    // call-to-action label 110 and cancel label 60, the call-to-action gets
                    // max(110, min(435, 346.5)) = 346.
                    lpCta.width = max(buttonLabelWidth, min(maxTotal - parentWidth, (100 - percent) * maxTotal / 100)).toInt()
                    // Same example: the cancel button gets min(385, max(60, 148.5)) = 148, so each
                    // button keeps at least room for its label.
                    lpCancel?.width = min(maxTotal - buttonLabelWidth, max(parentWidth, percent * maxTotal / 100)).toInt()
                    cancel?.layoutParams = lpCancel
                    // A cancel tap reaches onClick, which finishes the host activity and dismisses
                    // the ad.
                    cancel?.setOnClickListener(this@NativeAdBinder)
                }
                return false
            }
        })
    }

    /**
     * Register click listeners for clickable regions based on the current click mode.
     */
    protected fun registerClickListeners() {
        // Modes 1, 2 and 4 make the cover, media and icon views clickable (plus title and body for
        // ad type 23); mode 2 also adds the container; mode 3 gives only the container a listener;
        // mode 5 adds nothing.
        val container = adContainer
        clickableViews.clear()
        if (1 == clickMode || 4 == clickMode || 2 == clickMode) {
            coverImageView?.let { clickableViews.add(it) }
            if (mediaContentView != null) {
                clickableViews.add(mediaContentView!!)
            }
            iconImageView?.let { clickableViews.add(it) }
            if (adType == 23) {
                titleView?.let { clickableViews.add(it) }
                bodyView?.let { clickableViews.add(it) }
            }
        }
        if (2 == clickMode) {
            clickableViews.add(container)
        } else if (3 == clickMode) {
            // In mode 3 the container is not in clickableViews, so onClick handles it in its own
            // first branch.
            container.setOnClickListener(this)
        }
        for (view in clickableViews) {
            view.setOnClickListener(this)
        }
    }

    /**
     * Ellipsize long text to prevent overflow/clipping. Handles title and body wrapping/measurement.
     * Must be executed after the view layout has completed (measured).
     */
    fun applyTextEllipsis() {
        // Registers separate one-shot pre-draw listeners for the title and the body; the actual
        // fitting happens when they run.
        val title = titleView
        if (title != null) {
            if (View.VISIBLE == title.visibility) {
                val observer = adContainer.viewTreeObserver
                if (observer != null) {
                    observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            val view = this@NativeAdBinder.titleView
                            if (observer != null && observer.isAlive) {
                                observer.removeOnPreDrawListener(this)
                            } else {
                                if (view != null) {
                                    val vto = view.viewTreeObserver
                                    vto?.removeOnPreDrawListener(this)
                                }
                            }
                            if (view == null)
                                return false

                            // The character limit depends on the ad type.
                            val maxCharCount = if (adType == 23) 36 else 26
                            // Wrap first line for measurement; truncate to char limit when necessary.
                            if (!isTextWithinLines(view, maxCharCount)) {
                                // Text cannot fit into the allowed lines. Fall back to decreasing the font size.
                                this@NativeAdBinder.isTitleTruncated = true
                                // When the title does not fit, it takes the body's space and the
                                // body is hidden.
                                bodyView?.visibility = View.GONE
                                val maxWidth = view.measuredWidth
                                val lines = view.maxLines
                                val textPaint = view.paint
                                var text = view.text.toString()
                                var textWidth = textPaint.measureText(text).toInt()
                                // Width 0 means the title is not yet measured; then the title is
                                // still marked truncated, but no shrinking happens.
                                if (0 != maxWidth && 1.0 * textWidth / maxWidth > lines) {
                                    if (text.length > maxCharCount - 3) {
                                        // Example: with a limit of 26, a longer title is cut to 23
                                        // characters plus "...".
                                        text = text.substring(0, maxCharCount - 3) + "..."
                                        view.text = text
                                    }
                                    var textSize = textPaint.textSize
                                    val step = DimenUtils.dpToPxFloat(2f)
                                    val minTextSize = DimenUtils.dpToPxFloat(10f)
                                    do {
                                        // The font shrinks in 2 dp steps, measuring again each
                                        // time, until the text fits in maxLines widths of the
                                        // view.
                                        textSize -= step

                                        if (textSize < minTextSize) {
                                            // The font size could not be lower than the minimum,
                                            // so release the maxLines limit instead.
                                            view.setSingleLine(false)
                                            // Example: a text width of 700 px in a 300 px view
                                            // gives 700 / 300 + 1 = 3 lines.
                                            view.maxLines = textWidth / maxWidth + 1
                                            break
                                        }

                                        textPaint.setTextSize(textSize)
                                        textWidth = textPaint.measureText(text).toInt()
                                    } while (1.0 * textWidth / maxWidth > lines)
                                    // The size found on the paint is applied to the view in
                                    // pixels, together with the possibly cut text.
                                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                                    view.text = text
                                    return false
                                }
                            }
                            return false
                        }
                    })
                }
            }
        }

        // Measuring for body text wrapping length if title still fit in one line.
        if (!isTitleTruncated) {
            val body = bodyView
            if (body != null) {
                if (View.VISIBLE == body.visibility) {
                    val observer = adContainer.viewTreeObserver
                    if (observer != null) {
                        observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                            override fun onPreDraw(): Boolean {
                                val view = this@NativeAdBinder.bodyView
                                if (observer != null && observer.isAlive) {
                                    observer.removeOnPreDrawListener(this)
                                } else {
                                    if (null != view) {
                                        val vto = view.viewTreeObserver
                                        vto?.removeOnPreDrawListener(this)
                                    }
                                }
                                if (view == null || TextView.GONE == view.visibility)
                                    return false

                                if (this@NativeAdBinder.isTitleTruncated) {
                                    return false
                                }

                                // The body may use up to 78 characters, or 96 for ad type 23,
                                // before it is judged too long.
                                var maxCharCount = 78
                                if (adType == 23) {
                                    maxCharCount = 96
                                }

                                if (!isTextWithinLines(view, maxCharCount)) {
                                    this@NativeAdBinder.isTitleTruncated = true
                                    // A body that does not fit is hidden and sets the same flag as
                                    // a truncated title.
                                    view.visibility = View.GONE
                                }
                                return false
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Example: maxLines 2, width 300 px and the first maxCharCount characters measuring 540 px
     * give 1.8 ≤ 2, so it fits; an unmeasured view (width 0) never fits.
     */
    private fun isTextWithinLines(view: TextView, maxCharCount: Int): Boolean {
        val maxLineCount = view.maxLines
        val maxWidth = view.measuredWidth
        if (0 != maxWidth) {
            val textPaint = view.paint
            var text = view.text.toString()
            if (text.length > maxCharCount) {
                text = text.substring(0, maxCharCount)
            }
            val textSize = textPaint.measureText(text).toInt()
            return 1.0 * textSize / maxWidth <= maxLineCount
        }
        return false
    }

    /**
     * Public API: perform click actions programmatically on the ad's primary action view.
     */
    fun performAdClick() {
        // registerClickListeners does not add the click target itself to clickableViews, so this
        // click does not come back through onClick's clickable branch.
        if (clickTargetView != null) {
            clickTargetView!!.performClick()
        } else {
            callToAction?.performClick()
        }
        // Notify the ad of the click.
        currentAd?.notifyClicked()
    }

    /**
     * Handle UI click events according to the configured click mode.
     */
    override fun onClick(v: View) {
        // Clicks on clickable views only forward to performAdClick; the container in mode 3, the
        // cancel button and the close button finish the host activity and dismiss the ad.
        try {
            var adClicked = false

            if (v == adContainer && 3 == clickMode) {
                adClicked = true
            } else if (callToActionCancel == v) {
                adClicked = true
            } else if (clickableViews.contains(v)) {
                performAdClick()
            } else if (v == closeView) {
                // Close button.
                val p = adContainer.parent as? ViewGroup
                // The close button detaches the container from its parent before the shared finish
                // and dismiss.
                p?.removeView(adContainer)
                adClicked = true
            }

            // Finish the hosting activity and clear the state.
            if (adClicked) {
                val context = adContainer.context
                // Only an Activity context is finished; with other contexts the ad is just
                // dismissed.
                if (context is Activity) {
                    context.finish()
                }
                dismissAd()
            }
        } catch (e: Exception) {
            // Any exception from the click handling is printed and swallowed, so a click never
            // crashes the app.
            e.printStackTrace()
        }

    }

    /**
     * Utility method for testing whether a coordinate lies within a View's local + screen coordinate system.
     */
    fun isPointInView(view: View, x: Int, y: Int, viewRect: Rect?): Boolean {
        // A passed Rect is reused and overwritten; otherwise a new one is made.
        val rect = viewRect ?: Rect()
        view.getLocalVisibleRect(rect)
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // The local visible rect is moved by the view's screen position, so it can be compared
        // with raw screen coordinates.
        rect.offset(location[0], location[1])
        return rect.contains(x, y)
    }

    /**
     * Example: for an ad rect (0,0,400,200), flag 1 gives (0,0,100,200), 2 gives (300,0,400,200),
     * 4 gives (0,0,400,50), 8 gives (0,150,400,200) and 16 gives (100,50,300,150); any other
     * value, including combined flags, gives null.
     */
    private fun getClickRegion(adRect: Rect, regionFlag: Int): Rect? {
        var region: Rect? = null
        when (regionFlag) {
            1 -> region = Rect(adRect.left, adRect.top, adRect.left + adRect.width() / 4, adRect.bottom)
            2 -> region = Rect(adRect.right - adRect.width() / 4, adRect.top, adRect.right, adRect.bottom)
            4 -> region = Rect(adRect.left, adRect.top, adRect.right, adRect.top + adRect.height() / 4)
            8 -> region = Rect(adRect.left, adRect.bottom - adRect.height() / 4, adRect.right, adRect.bottom)
            16 -> region = Rect(adRect.left + adRect.width() / 4, adRect.top + adRect.height() / 4, adRect.right - adRect.width() / 4, adRect.bottom - adRect.height() / 4)
            else -> {
            }
        }
        return region
    }

    private fun isInClickRegion(adRect: Rect, x: Int, y: Int, regionFlag: Int): Boolean {
        // The infix and binds tighter than !=, so this tests the single bit; with flags 5 only
        // regions 1 and 4 are checked.
        if (0 != clickAreaFlags and regionFlag) {
            val clickArea = getClickRegion(adRect, regionFlag)
            return null != clickArea && clickArea.contains(x, y)
        }
        return false
    }

    /**
     * Returns whether the touch falls into one of the configured click areas and not on an excluded view.
     */
    fun isTouchInClickArea(view: View?, event: MotionEvent?, unclickableViews: List<View>?): Boolean {
        // Returns false for a missing event, an empty flag mask, or an ad whose material type is
        // not in the listed six, which includes having no ad.
        if (event == null) {
            return false
        }
        if (0 == clickAreaFlags) {
            return false
        }
        val adMaterialType = currentAd?.getAdType()

        // Only these material types support click areas.
        if (adMaterialType !in arrayOf(10, 11, 14, 12, 13, 15)) {
            return false
        }

        val localX = event.x.toInt()
        val localY = event.y.toInt()
        val screenX = event.rawX.toInt()
        val screenY = event.rawY.toInt()

        // Region tests use the given view, or the whole container when none is given.
        val viewToTest: View = view ?: adContainer

        val containerRect = Rect()
        viewToTest.getLocalVisibleRect(containerRect)
        val location = IntArray(2)
        viewToTest.getLocationOnScreen(location)
        containerRect.offset(location[0], location[1])

        // A touch counts when it falls in any enabled region; the strips can overlap, and their
        // order does not matter.
        if (isInClickRegion(containerRect, screenX, screenY, 1)
                || isInClickRegion(containerRect, screenX, screenY, 2)
                || isInClickRegion(containerRect, screenX, screenY, 4)
                || isInClickRegion(containerRect, screenX, screenY, 8)
                || isInClickRegion(containerRect, screenX, screenY, 16)
        ) {
            // Touches on the call-to-action, close, cancel, either options container, or any view
            // the caller adds never count, even inside an enabled region.
            val unclicks = mutableListOf<View?>(callToAction, closeView, callToActionCancel, optionsLayout, optionsLayoutInTag)
            if (unclickableViews != null) {
                unclicks.addAll(unclickableViews)
            }

            for (unclickView in unclicks) {
                if (unclickView != null && isPointInView(unclickView, screenX, screenY, null)) {
                    return false
                }
            }

            val cover = coverLayout
            if (cover != null && cover.childCount > 0) {
                val childView = cover.getChildAt(0)
                // A touch on the cover's first child also never counts, unless that child is a
                // plain ImageView.
                if (childView !is ImageView && isPointInView(childView, screenX, screenY, null)) {
                    return false
                }
            }

            return true
        }

        return false
    }

    /**
     * Clear internal states and reset bound views. Use this when the popup is destroyed or reused.
     */
    fun dismissAd() {
        // Pending image requests for the cover and icon views are cleared before resetState drops
        // the cover reference; failures while clearing are ignored.
        val context = adContainer.context
        val img = coverImageView
        val iconView = iconImageView
        try {
            if (null != img && null != context)
                ImageLoader.clear(context, img)
            if (null != iconView && null != context)
                ImageLoader.clear(context, iconView)
        } catch (e: Exception) {
            // ignore
        }

        resetState()
        // Hide the container rather than removing it.
        adContainer.visibility = View.GONE
    }

    /**
     * Loads an image into [img], retrying on failure up to three attempts.
     */
    private fun loadImage(url: String?, img: ImageView, st: ImageView.ScaleType, coverLoading: Boolean, attempt: Int, defaultWidth: Int) {
        // Nothing is loaded, and the listener is not called, when the URL is empty, the context is
        // missing or restricted, or the Activity is destroyed (checked only on API 17 and above).
        val context = adContainer.context
        if (!TextUtils.isEmpty(url) && null != context && !context.isRestricted && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((context as? Activity)?.isDestroyed ?: false))) {
            // Stop retrying after three attempts.
            if (attempt >= 3) {
                if (imageLoadListener != null) {
                    imageLoadListener!!.onImageLoaded(img, false)
                }
            } else {
                ImageLoader.instance().with(context).load(url).maxWidth(defaultWidth).placeholder(placeholderResId).build().listener(object : ImageRequestListener<Any>() {
                    override fun onLoadFailed(e: Exception?, model: Drawable?): Boolean {
                        // Retry on main thread after cleaning previous load request.
                        MainThreadExecutor.post(object : Runnable {
                            override fun run() {
                                try {
                                    ImageLoader.clear(context, img)
                                } catch (ignored: Exception) {
                                    return
                                }

                                loadImage(url, img, st, coverLoading, attempt + 1, defaultWidth)
                            }
                        })
                        return false
                    }

                    override fun onResourceReady(resource: Any): Boolean {
                        // On success the requested scale type is applied and the placeholder
                        // background removed; only cover loads hide the loading view.
                        img.scaleType = st
                        img.setBackground(null)
                        if (coverLoading) {
                            loadingView?.visibility = View.GONE
                        }
                        if (imageLoadListener != null) {
                            imageLoadListener!!.onImageLoaded(img, true)
                        }
                        return false
                    }
                }).into(img)
            }
        }
    }

    /**
     * Factory responsible for creating NativeAdBinder instances and wiring views.
     */
    companion object Factory {
        /**
         * Create a binder using default view IDs.
         */
        fun create(adView: ViewGroup): NativeAdBinder {
            // A LinkedHashMap keeps the keys amt_1 to amt_14 in order, each mapped to the layout
            // id of one binder field.
            val defaultIds = LinkedHashMap<String, Int>()
            defaultIds["amt_1"] = R.id.native_layout
            defaultIds["amt_2"] = R.id.title
            defaultIds["amt_3"] = R.id.body
            defaultIds["amt_4"] = R.id.icon_layout
            defaultIds["amt_5"] = R.id.call_to_action
            defaultIds["amt_6"] = R.id.cover_layout
            defaultIds["amt_7"] = R.id.ad_mark
            defaultIds["amt_8"] = R.id.options_layout
            defaultIds["amt_9"] = R.id.options_layout_in_tag
            defaultIds["amt_10"] = R.id.loading
            defaultIds["amt_11"] = R.id.call_to_action_cancel
            defaultIds["amt_12"] = R.id.rating_bar
            defaultIds["amt_13"] = R.id.ad_close
            defaultIds["amt_14"] = R.id.tag_layout
            return createWithIds(adView, defaultIds)
        }

        private fun <T : View> findViewByKey(adView: ViewGroup, ids: Map<String, Int>, key: String): T? {
            val id = ids[key]
            // A missing key or the id -1 yields null, so a layout can opt out of any optional
            // view.
            return if (id != null && -1 != id) adView.findViewById<T>(id) else null
        }

        /**
         * Fields read with as? become null when the view has a different type; a null required
         * view makes bindAd throw later in validateViews.
         */
        fun createWithIds(adView: ViewGroup, materialType2IdRes: Map<String, Int>): NativeAdBinder {
            val instance = NativeAdBinder(adView)
            instance.nativeLayout = findViewByKey<View>(adView, materialType2IdRes, "amt_1") as? ViewGroup
            instance.titleView = findViewByKey<View>(adView, materialType2IdRes, "amt_2") as? TextView
            instance.bodyView = findViewByKey<View>(adView, materialType2IdRes, "amt_3") as? TextView
            // Without as?, the found view is taken as the field's type, so the id must refer to a
            // view of that type.
            instance.iconLayout = findViewByKey(adView, materialType2IdRes, "amt_4")
            instance.callToAction = findViewByKey(adView, materialType2IdRes, "amt_5")
            instance.coverLayout = findViewByKey<View>(adView, materialType2IdRes, "amt_6") as? ViewGroup
            instance.adMarkView = findViewByKey(adView, materialType2IdRes, "amt_7")
            instance.optionsLayout = findViewByKey<View>(adView, materialType2IdRes, "amt_8") as? ViewGroup
            instance.optionsLayoutInTag = findViewByKey<View>(adView, materialType2IdRes, "amt_9") as? ViewGroup
            instance.loadingView = findViewByKey(adView, materialType2IdRes, "amt_10")
            instance.callToActionCancel = findViewByKey(adView, materialType2IdRes, "amt_11")
            instance.ratingBar = findViewByKey<View>(adView, materialType2IdRes, "amt_12") as? RatingBar
            instance.closeView = findViewByKey(adView, materialType2IdRes, "amt_13")
            instance.tagLayout = findViewByKey<View>(adView, materialType2IdRes, "amt_14") as? ViewGroup
            return instance
        }
    }
}
