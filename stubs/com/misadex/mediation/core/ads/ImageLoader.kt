// Stand-in for the ad mediation SDK's image loader: hands each load on to Glide.
package com.misadex.mediation.core.ads

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class ImageLoader private constructor() {
    fun with(context: Context): Request = Request(context)

    class Request internal constructor(private val context: Context) {
        private var url: String? = null
        private var maxWidth = 0
        private var placeholder = 0
        private var listener: ImageRequestListener<Any>? = null

        fun load(url: String?): Request = apply { this.url = url }

        fun maxWidth(px: Int): Request = apply { maxWidth = px }

        fun placeholder(resId: Int): Request = apply { placeholder = resId }

        fun build(): Request = this

        fun listener(listener: ImageRequestListener<Any>): Request = apply { this.listener = listener }

        fun into(view: ImageView) {
            var options = RequestOptions().placeholder(placeholder)
            if (maxWidth > 0) options = options.override(maxWidth, Target.SIZE_ORIGINAL)
            Glide.with(context).load(url).apply(options).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean =
                        listener?.onLoadFailed(e, null) ?: false

                override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean =
                        listener?.onResourceReady(resource) ?: false
            }).into(view)
        }
    }

    companion object {
        private val instance = ImageLoader()

        @JvmStatic
        fun instance(): ImageLoader = instance

        @JvmStatic
        fun clear(context: Context, view: ImageView) {
            Glide.with(context).clear(view)
        }
    }
}

/** Told of the end of one image load; true consumes it. */
abstract class ImageRequestListener<T> {
    abstract fun onLoadFailed(e: Exception?, placeholder: Drawable?): Boolean

    abstract fun onResourceReady(resource: T): Boolean
}
