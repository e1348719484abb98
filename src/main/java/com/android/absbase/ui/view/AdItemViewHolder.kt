/*
 * Wraps an AdViewHolder in a RecyclerView row whose itemView is a new RelativeLayout. bindIntent
 * loads the intent into the holder, then re-lays out the row by moving the holder's current
 * content view into that RelativeLayout, centered at the given size.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.android.absbase.utils.DimenUtils

open class AdItemViewHolder @JvmOverloads constructor(context: Context, layoutRes: Int, itemWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT, itemHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT)
    : RecyclerView.ViewHolder(RelativeLayout(context)) {

    private var width: Int = itemWidth
    private var height: Int = itemHeight
    private val adHolder = AdViewHolder.create(layoutRes, null)

    fun getAdHolder(): AdViewHolder {
        return adHolder
    }

    fun bindIntent(intent: Intent?) {
        adHolder.loadIntent(intent)
        layoutAdView()
    }

    /**
     * Clearing the row first keeps repeated binds from stacking views, and detachContentView frees
     * the view from any earlier parent, which addView requires.
     */
    protected open fun layoutAdView() {
        val params = RelativeLayout.LayoutParams(width, height)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        itemView.apply {
            val context = itemView.context
            setPadding(0, 0, 0, DimenUtils.dpToPx(context, 8f))
        }
        (itemView as ViewGroup).removeAllViews()
        (itemView as ViewGroup).addView(adHolder.detachContentView(), params)
    }



}
