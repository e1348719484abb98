// Stand-in for the ad network's fill: one plain house ad (a title, a line of text, a placeholder icon
// and cover) that loads just after the request. Its impression is reported when its views are
// registered, its close when they are unregistered; a tap on its call to action is its click.
package com.misadex.mediation.core.ads

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import com.android.absbase.ui.view.NativeAdBinder

internal class HouseAd(private val context: Context, request: AdRequest) : AdMaterial(), NativeAdContent {
    private val coverWidthDp = if (request.widthDp > 0) request.widthDp else 320
    private val coverHeightDp = if (request.heightDp > 0) request.heightDp else 168

    override fun loadAd() {
        runTask(Runnable { notifyLoaded(this) })
    }

    override fun getAdType(): Int = 1

    override fun registerView(root: View, contentHolder: View?, clickViews: MutableList<out View>?, binder: NativeAdBinder?) {
        super.registerView(root, contentHolder, clickViews, binder)
        contentHolder?.setOnClickListener { performClick() }
        notifyImpression()
    }

    override fun unregisterView() {
        super.unregisterView()
        notifyClosed()
    }

    override fun getTitle(): String = "House ad"

    override fun getBody(): String = "A plain ad from the ad network stand-in."

    override fun getCallToAction(): String = "Open"

    override fun getRating(): Float = 0f

    override fun getIconUrl(): String? = null

    override fun getIconDrawable(): Drawable = shape(0xFF3F51B5.toInt(), 48, 48, GradientDrawable.OVAL)

    override fun getCoverUrl(): String? = null

    override fun getCoverDrawable(): Drawable? = null

    /** The cover, one new view per call. */
    override fun getMediaView(): View = ImageView(context).apply {
        setImageDrawable(shape(0xFF90CAF9.toInt(), coverWidthDp, coverHeightDp, GradientDrawable.RECTANGLE))
    }

    override fun getIconView(): View? = null

    override fun getCoverView(): View? = null

    override fun bindCustomView(view: View?) {}

    private fun shape(color: Int, widthDp: Int, heightDp: Int, kind: Int): Drawable {
        val density = context.resources.displayMetrics.density
        return GradientDrawable().apply {
            shape = kind
            setColor(color)
            setSize((widthDp * density).toInt(), (heightDp * density).toInt())
        }
    }
}
