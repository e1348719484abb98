/*
 * Stacks a TextureVideoView under a CollagePathView and forwards every CollageItem call to that
 * cell, except clear, recycle and flush, which drive playback here. The cell stays visible as a
 * poster until the texture delivers a frame; setVideoPath and flush bring it back. On each draw
 * the video transform is derived from the cell's draw matrix and passed to the TextureView only
 * when it changed. Both children are clipped to the cell path, and a border is drawn over them
 * while the cell is touched.
 */
package com.syneno.function.collage.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.widget.FrameLayout
import com.syneno.R
import com.syneno.function.collage.layout.Polygon
import com.syneno.function.collage.state.CollageState
import com.syneno.media.MediaUtils2
import com.syneno.ui.view.TextureVideoView

/**
 * A collage cell that plays a video, clipped to the cell path. The cell's geometry, matrices,
 * gestures and poster frame (its source bitmap) are those of a CollagePathView inside it; the video
 * plays under the poster in a TextureVideoView whose transform follows the cell's draw matrix, and
 * the poster hides once a video frame shows. clear() starts playback and recycle() pauses it.
 */
class CollageVideoView private constructor(context: Context, private val cell: CollagePathView) :
    FrameLayout(context), CollageItem by cell {

    /**
     * Builds the cell from the geometry and state. The private constructor keeps it, so the
     * delegate and the child view are the same object.
     */
    constructor(context: Context, itemRect: RectF, path: Path, pathRect: RectF, contentRect: RectF,
                collage: Polygon, state: CollageState?) :
        this(context, CollagePathView(context, itemRect, path, pathRect, contentRect, collage, state))

    private val videoView = object : TextureVideoView(context) {
        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
            // Called for each new frame; hiding the poster reveals the video beneath it until
            // setVideoPath or flush shows the poster again.
            cell.visibility = INVISIBLE
        }
    }
    /**
     * The last transform given to the TextureView; dispatchDraw compares against it to skip
     * setTransform when nothing moved.
     */
    private val shownTransform = Matrix()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = resources.getColor(R.color.collage_main_selected_color)
        strokeWidth = resources.getDimensionPixelSize(R.dimen.image_collage_border_width).toFloat()
    }
    /**
     * Whether the current file has a sound track, checked once in setVideoPath.
     */
    private var audioTrack = false

    /** Sound on in the preview and in the export; off at first. */
    var isSoundEnabled = false
        set(value) {
            field = value
            // After any assignment the player is muted exactly when the flag is false.
            videoView.setMuted(!value)
        }

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added second, so the cell draws above the video and hides it while the poster shows.
        addView(cell, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setVideoPath(path: String) {
        audioTrack = MediaUtils2.hasAudio(path)
        // A new video shows the poster again until its first frame arrives.
        cell.visibility = VISIBLE
        videoView.setVideoPath(path)
    }

    fun setPlaybackCallback(callback: TextureVideoView.MediaPlayerCallback?, index: Int) {
        videoView.setMediaPlayerCallback(callback, index)
    }

    /** Whether the export takes this cell's sound: it has a sound track and its sound is on. */
    fun hasAudio(): Boolean = audioTrack && isSoundEnabled

    fun rewind() {
        videoView.seekTo(0)
    }

    fun pauseVideo() {
        videoView.pause()
    }

    override fun clear() {
        videoView.start()
    }

    override fun recycle() {
        videoView.pause()
    }

    override fun flush() {
        videoView.pause()
        cell.visibility = VISIBLE
        cell.flush()
    }

    /** The rect the poster (and so the video) covers under a matrix. */
    fun getDisplayRect(matrix: Matrix): RectF = RectF(cell.getMappedRect(matrix))

    /**
     * The video's transform in the cell: the TextureView first stretches the video over the cell,
     * so a scale of 1 means as wide (or high) as the cell.
     */
    fun getCurrentMatrix(): Matrix {
        val matrix = drawMatrix
        val poster = getDisplayRect(Matrix())
        val bounds = currentRect
        // An empty poster or cell leaves the draw matrix unscaled, avoiding a division by zero.
        if (!poster.isEmpty && !bounds.isEmpty) {
            // Example: a poster 200 by 100 in a 100 by 100 cell gives preScale 2 by 1. This undoes
            // the TextureView's stretch before the draw matrix moves and zooms the video.
            matrix.preScale(poster.width() / bounds.width(), poster.height() / bounds.height())
        }
        return matrix
    }

    /** Scale of the shown video against the cell on its tighter axis: 1 or more when it covers the cell. */
    fun getOppMatrix(): Matrix {
        val shown = getDisplayRect(drawMatrix)
        val bounds = currentRect
        // Example: a video shown 300 by 150 over a 100 by 100 cell gives min(3, 1.5) = 1.5; an
        // empty cell gives 0.
        val scale = if (bounds.isEmpty) 0f
            else minOf(shown.width() / bounds.width(), shown.height() / bounds.height())
        return Matrix().apply { setScale(scale, scale) }
    }

    override fun dispatchDraw(canvas: Canvas) {
        val transform = getCurrentMatrix()
        // Matrix equality compares values, so an unchanged transform skips setTransform.
        if (transform != shownTransform) {
            shownTransform.set(transform)
            videoView.setTransform(transform)
        }
        // the cell path is in content coordinates, shifted into the view by the translate
        val save = canvas.save()
        canvas.translate(translateX, translateY)
        // One clip covers both children, video and poster, so neither draws outside the cell.
        canvas.clipPath(path)
        canvas.translate(-translateX, -translateY)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
        // Drawn after the restore, outside the clip, so the border's full stroke width shows and
        // not only its inner half.
        if (isTouched) {
            val border = canvas.save()
            canvas.translate(translateX, translateY)
            canvas.drawPath(path, borderPaint)
            canvas.restoreToCount(border)
        }
    }
}
