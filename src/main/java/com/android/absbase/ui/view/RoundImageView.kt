/*
 * Paints its drawable through a BitmapShader instead of the normal image drawing, so the picture
 * can fill a circle or a rounded rectangle with chosen corners. XML attributes set the corner
 * flags and radius once, at construction. onDraw turns the current or fallback drawable into a
 * bitmap, stretches it to the view size with the shared matrix and fills the shape with that
 * paint. Square patches drawn over chosen corners undo their rounding.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

import com.all.`in`.one.R
import com.android.absbase.utils.BuildUtils
import com.android.absbase.utils.DimenUtils

class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var matrix: Matrix? = null
    private var paint: Paint? = null
    private var radius: Float = 0.toFloat()
    private var bounds: RectF
    private var defaultImageResource: Int = 0

    private var bottomRightNotRound = false
    private var bottomLeftNotRound = false
    private var topLeftNotRound = false
    private var topRightNotRound = false
    private var circle = false
    private var topLeftRoundOnly = false
    private var topRightRoundOnly = false

    init {
        radius = 0F
        bounds = RectF()
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView)
        bottomRightNotRound = a.getBoolean(R.styleable.RoundImageView_rivBottomRightNotRound, false)
        bottomLeftNotRound = a.getBoolean(R.styleable.RoundImageView_rivBottomLeftNotRound, false)
        topLeftNotRound = a.getBoolean(R.styleable.RoundImageView_rivTopLeftNotRound, false)
        topRightNotRound = a.getBoolean(R.styleable.RoundImageView_rivTopRightNotRound, false)
        topLeftRoundOnly = a.getBoolean(R.styleable.RoundImageView_rivTopLeftRoundOnly, false)
        topRightRoundOnly = a.getBoolean(R.styleable.RoundImageView_rivTopRightRoundOnly, false)
        circle = a.getBoolean(R.styleable.RoundImageView_rivIsCircle, false)
        // The default radius is 7dp in pixels, replaced by rivRoundRadius when that attribute is
        // set.
        radius = DimenUtils.dpToPx(this.context, 7f).toFloat()
        radius = a.getDimension(R.styleable.RoundImageView_rivRoundRadius, radius)
        a.recycle()
        matrix = Matrix()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    fun setDefaultImageResource(resId: Int) {
        defaultImageResource = resId
    }

    override fun onDraw(canvas: Canvas) {
        // paint is created in initAttributes; while it is null nothing is drawn.
        paint ?: return
        try {
            var drawable: Drawable? = drawable
            // A zero defaultImageResource means there is no fallback, so a view without a drawable
            // draws nothing.
            if (drawable == null && defaultImageResource != 0) {
                drawable = context.resources.getDrawable(defaultImageResource)
            }
            if (drawable != null) {
                setUpShader(drawable)
                if (circle) {
                    // The circle takes its radius from the width, inset by 4px: a 100px-wide view
                    // gets radius 46, centered at (50, h/2).
                    canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), (width / 2 - 4).toFloat(), paint!!)
                } else {
                    bounds.set(0f, 0f, width.toFloat(), height.toFloat())
                    // Pushing the bottom and right edges 20px past the view moves those corners
                    // outside it, so with a radius up to 20px only the top-left shows rounded.
                    if (topLeftRoundOnly) {
                        bounds.bottom += 20f
                        bounds.right += 20f
                    }

                    if (topRightRoundOnly) {
                        bounds.bottom += 20f
                        bounds.left += 20f
                    }
                    canvas.drawRoundRect(bounds, radius, radius, paint!!)
                    // top-left、top-right、bottom-left、bottom-right
                    if (topLeftNotRound) {
                        // Each NotRound flag fills a radius-sized square over its corner with the
                        // same shader, covering the curved cutout so that corner renders square.
                        canvas.drawRect(0f, 0f, radius, radius, paint!!) //top-left
                    }

                    if (topRightNotRound) {
                        canvas.drawRect(width - radius, 0f, width.toFloat(), radius, paint!!) //top-right
                    }

                    if (bottomLeftNotRound) {
                        canvas.drawRect(0f, height - radius, radius, height.toFloat(), paint!!) //bottom-left
                    }

                    if (bottomRightNotRound) {
                        canvas.drawRect(width - radius, height - radius, width.toFloat(), height.toFloat(), paint!!) //bottom-right
                    }

                }
            }
        } catch (e: Exception) {
            // Any failure while converting or drawing, such as createBitmap rejecting a
            // non-positive size, is swallowed and only printed in debug builds.
            if (BuildUtils.isDebug()) {
                e.printStackTrace()
            }
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    private fun toBitmap(drawable: Drawable): Bitmap {
        var bitmap: Bitmap
        if (drawable is BitmapDrawable) {
            // A BitmapDrawable's own bitmap is used directly; other drawables are rendered into a
            // new ARGB_8888 bitmap.
            return drawable.bitmap
        } else {
            var intrinsicWidth = drawable.intrinsicWidth
            var intrinsicHeight = drawable.intrinsicHeight
            // Once the view has a size, a nine-patch is rendered at that size so its stretch
            // regions apply, instead of at its intrinsic size.
            if (drawable is NinePatchDrawable && width != 0 && height != 0) {
                intrinsicWidth = width
                intrinsicHeight = height
            }
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                    Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            drawable.draw(canvas)
        }
        return bitmap
    }

    private fun setUpShader(drawable: Drawable?) {
        if (drawable == null) {
            return
        }
        val bitmap = toBitmap(drawable)
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        val shader: BitmapShader
        shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // X and y are scaled separately so the bitmap fills the view exactly, ignoring aspect
        // ratio: a 100x50 bitmap in a 200x200 view gets scale (2, 4).
        matrix?.setScale(width * 1.0f / bitmapWidth, height * 1.0f / bitmapHeight)
        shader.setLocalMatrix(matrix)
        paint?.setShader(shader)
    }

    /**
     * Takes pixels, unlike the dp default; the new value is used at the next draw.
     */
    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
    }

}
