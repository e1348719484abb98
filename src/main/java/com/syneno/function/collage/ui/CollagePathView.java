/*
 * Draws one collage cell: a bitmap, or the current frame of a GIF, transformed by a matrix and
 * clipped to the cell's path, plus a border stroke of the path while the cell is touched. The
 * matrix is built by getCombinedMatrix in a fixed order: baseMatrix (the cover fit from
 * fitBitmapToBounds), then transformMatrix (template rotations and flips), then userMatrix (pans
 * and zooms), then offsetMatrix (the shift from defaultRect to currentRect). setDrawMatrix copies
 * that result into drawMatrix, which onDraw and getBitmapAt read. The initialized flag is set only
 * when a usable bitmap arrives, and it gates drawing and most gesture handlers. For GIFs, one
 * decoder plays and pushes frames through onFrame, while a second paused decoder serves frames by
 * time in loadBitmap. Redraws go through reset(), which keeps at most one invalidate message
 * pending on the main looper.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.android.absbase.AppContext;
import com.android.absbase.ui.BaseActivity;
import com.syneno.media.MediaUtils;
import com.syneno.R;
import com.syneno.bean.BitmapBean;
import com.syneno.function.collage.layout.Point2;
import com.syneno.function.collage.layout.Polygon;
import com.syneno.function.collage.state.CollageState;
import com.syneno.function.view.MatrixAnimation;
import com.syneno.ui.view.TextureVideoView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Implements CollageItem, so callers drive it through layout, touch, gesture and export calls, and
 * FrameListener, so a playing GIF can hand it each new frame.
 */
public class CollagePathView extends View implements CollageItem, GifDrawable.FrameListener {

    private BaseActivity activity;
    private BitmapBean bitmapBean;
    /**
     * Cell rect in template space: its width and height set the cover-fit size and the pivot for
     * template rotations and flips, and its corner offset from currentRect feeds offsetMatrix.
     */
    private RectF defaultRect;
    private RectF pathBounds;
    /**
     * Region of the path, limited to its integer-truncated bounds; rebuilt whenever the path
     * changes so getRegion matches the path.
     */
    private Region pathRegion;
    private Path path;
    private Polygon collage;
    private CollageState templateParams;

    private Paint clipPaint;
    private Paint borderPaint;
    private Paint bitmapPaint;
    private Bitmap sourceBitmap;

    // Matrices for transformation
    private Matrix resultMatrix;
    /**
     * Cover-fit scale and centering from fitBitmapToBounds; the first factor in getCombinedMatrix.
     */
    private Matrix baseMatrix;
    /**
     * Pans and zooms from gestures and the template position, applied after the template
     * transforms.
     */
    private Matrix userMatrix;
    /**
     * Template rotations and flips, each about the center of defaultRect.
     */
    private Matrix transformMatrix;
    /**
     * Translation from defaultRect to currentRect, rebuilt by setBounds.
     */
    private Matrix offsetMatrix;
    /**
     * Matrix used for drawing; getDrawMatrix hands out only copies of it.
     */
    private Matrix drawMatrix;

    // Image info
    private RectF currentRect;
    /**
     * Scratch rect reused by getMappedRect; each call overwrites the rect that an earlier call
     * returned.
     */
    private RectF mappedRect;
    /**
     * Bitmap bounds after the base fit, written by fitBitmapToBounds.
     */
    private RectF boundsRect;

    // Configuration - animation
    private MatrixAnimation animation = null;
    /**
     * Created on the first animation; onDraw and getBitmapAt read the animated matrix from it.
     */
    private Transformation transformation = null;
    /**
     * Border stroke width in pixels, read once for the class; setBounds also insets the border
     * path by it.
     */
    private static final int borderWidth = AppContext.getContext().getResources().getDimensionPixelSize(
            R.dimen.image_collage_border_width);
    /**
     * DST_IN keeps destination pixels only where the source is opaque.
     */
    private static final Xfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    // Configuration - offset
    private float translateX = 0;
    private float translateY = 0;
    /**
     * scaleX/scaleY and pivotX/pivotY, set in setBounds, shrink and shift the border path so its
     * stroke sits inside the cell.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float pivotX = 0;
    private float pivotY = 0;

    // State
    private boolean animating = false;
    /**
     * True only while a non-recycled bitmap is set; onDraw, getBitmapAt and most gesture handlers
     * do nothing without it.
     */
    private boolean initialized = false;
    /**
     * Set through setIsTouch; while true, onDraw strokes the border.
     */
    private boolean touching = false;
    /**
     * While true, onDraw skips the bitmap and setAnimationImageMatrix jumps straight to its
     * target.
     */
    private boolean inChange = false;
    /**
     * Posts to the main looper, so invalidate runs on the UI thread wherever reset() is called;
     * only message 1 is acted on.
     */
    Handler invalidateHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1) {
                invalidate();
            }
        }
    };

    // GIF properties
    private GifDrawable gifDrawable;

    // Additional properties for drawing
    private int startOffset;
    /**
     * Copy of the GIF frame at the bean's duration, cached with its index so loadBitmap can return
     * it without seeking.
     */
    private Bitmap gifFrameBitmap;
    /**
     * Second, stopped decoder on the same file, used only to fetch frames by time; gifDrawable is
     * the one that plays.
     */
    private GifDrawable gifFrameDrawable;
    private int gifFrameIndex;

    /**
     * initView must run first because it allocates the matrices and rects that setBounds writes,
     * and defaultRect must be assigned before setBounds reads it for offsetMatrix.
     */
    public CollagePathView(Context context, final RectF defaultRect, final Path path,
                           final RectF currentRect, final RectF fullRect, final Polygon collage,
                           final CollageState templateParams) {
        super(context);

        initView();

        this.defaultRect = defaultRect;
        this.pathBounds = new RectF();
        this.pathRegion = new Region();
        this.path = path;
        this.path.computeBounds(pathBounds, false);
        // The clip passed to setPath is the path bounds truncated to ints, so the region covers
        // the path's area inside that box.
        pathRegion.setPath(path, new Region((int) pathBounds.left, (int) pathBounds.top,
                (int) pathBounds.right, (int) pathBounds.bottom));
        this.collage = collage;
        this.templateParams = templateParams;
        setBounds(currentRect, fullRect);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    public void initView(){
        if (isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // The context must be a BaseActivity; any other context throws ClassCastException here.
        activity = (BaseActivity) getContext();
        resultMatrix = new Matrix();
        baseMatrix = new Matrix();
        transformMatrix = new Matrix();
        userMatrix = new Matrix();
        offsetMatrix = new Matrix();
        drawMatrix = new Matrix();
        mappedRect = new RectF();
        currentRect = new RectF();
        boundsRect = new RectF();
        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setXfermode(dstInXfermode);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setColor(Color.WHITE);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.accent_color));
        borderPaint.setStrokeWidth(borderWidth);
        // Replaces the accent color just set with the selected-cell color; touching is still
        // false, so no redraw is posted.
        updateBorderColor();
    }

    /**
     * Set the source bitmap
     */
    @Override
    public void setSourceBitmap(Bitmap source) {
        this.sourceBitmap = source;

        // A null or recycled bitmap clears every matrix and turns drawing off. Otherwise the steps
        // run as fit, template transforms, then copy into drawMatrix. resetMatrices also clears
        // offsetMatrix, so the shift from setBounds is dropped until setBounds runs again.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            setIsInit(false);
            resetMatrices();
        } else {
            setIsInit(true);
            resetMatrices();
            fitBitmapToBounds();
            applyTemplateParams();
            setDrawMatrix(getCombinedMatrix());
        }
    }

    @Override
    public void setBitmapBean(BitmapBean b) {
        // Any previous GIF is detached and stopped first, so its frames stop reaching onFrame.
        this.bitmapBean = b;
        if (gifDrawable !=null) {
            gifDrawable.setFrameListener(null);
            gifDrawable.stop();
        }
        gifDrawable = null;
        gifFrameDrawable = null;

        // this.bitmapBean is b, so the null check also guards b.type.
        if (this.bitmapBean !=null && b.type == MediaUtils.TYPE_GIF) {
            try {
                gifDrawable = new GifDrawable(b.path);
                // Plays once and is started only by startGif.
                gifDrawable.setLoopCount(1);

                gifFrameDrawable = new GifDrawable(b.path);
                gifFrameDrawable.stop();
                // Seeks the paused decoder to the bean's duration and copies that frame into a
                // separate ARGB_8888 bitmap. On IOException the stack trace is printed, and any
                // decoder created before the failure stays set.
                gifFrameBitmap = gifFrameDrawable.seekToPositionAndGet(getGifDuration());
                Bitmap bitmap = Bitmap.createBitmap(gifFrameBitmap.getWidth(), gifFrameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(gifFrameBitmap, 0, 0, null);
                gifFrameBitmap = bitmap;
                gifFrameIndex = gifFrameDrawable.getFrameIndexAt(getGifDuration());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void setVideoPath(String path) {
    }

    @Override
    public void flush()
    {
        // Drops the bitmap, which clears the matrices and the initialized flag, then the bean,
        // which stops and drops any GIF decoders.
        setSourceBitmap(null);
        setBitmapBean(null);
    }

    @Override
    public void clear()
    {
        // Restarts GIF playback from the first frame. It does nothing when no bean is set.
        if (bitmapBean != null && bitmapBean.type == MediaUtils.TYPE_GIF) {
            startGif();
        }
    }

    @Override
    public void recycle() {
        // Stops GIF playback and cancels the pending end-of-playback runnable; other media types
        // need nothing.
        if (bitmapBean != null && bitmapBean.type == MediaUtils.TYPE_GIF) {
            stopGif();
        }
    }

    @Override
    public void onFrame(Bitmap b) {
        // For GIFs, update current frame
        if (bitmapBean ==null || bitmapBean.type != MediaUtils.TYPE_GIF) {
            return;
        }
        // Each played GIF frame replaces sourceBitmap directly; the matrices are not touched.
        sourceBitmap = b;
        invalidate();
    }

    @Override
    public void setFilterBitmap(Bitmap source) {
        this.sourceBitmap = source;

        // Unlike setSourceBitmap, a usable bitmap keeps all current matrices and only recopies the
        // combined one, so a filtered bitmap keeps the pan, zoom and template transforms.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            setIsInit(false);
            resetMatrices();
        } else {
            setIsInit(true);
            setDrawMatrix(getCombinedMatrix());
        }
    }

    /**
     * Scale the bitmap so that it covers the default rect
     */
    private void fitBitmapToBounds() {
        baseMatrix.reset();

        // Callers ensure sourceBitmap is non-null and not recycled before this runs.
        float width = sourceBitmap.getWidth();
        float height = sourceBitmap.getHeight();
        float viewWidth = defaultRect.width();
        float viewHeight = defaultRect.height();

        float scale;
        float tx = 0;
        float ty = 0;

        // Calculate scale so the image covers the view while keeping its aspect ratio
        if (width / height >= viewWidth / viewHeight) {
            // Fit to height
            scale = (viewHeight * width / height) / width;
            tx = (viewWidth - viewHeight * width / height) / 2;
        } else {
            // Fit to width
            scale = viewWidth / width;
            // For example, a 200x400 bitmap in a 100x100 rect gets scale 0.5 and ty = (100 - 200)
            // / 2 = -50.
            ty = (viewHeight - viewWidth * height / width) / 2;
        }

        // Scaling about the origin comes first, so tx and ty are in scaled units.
        baseMatrix.postScale(scale, scale, 0, 0);
        baseMatrix.postTranslate(tx, ty);

        // Map the bounds rectangle
        boundsRect.set(0, 0, width, height);
        // boundsRect becomes the fitted image rect, e.g. (-50, 0, 150, 100) for the 400x200 case.
        baseMatrix.mapRect(boundsRect);
    }

    /**
     * Apply template parameters to adjust view
     */
    public void applyTemplateParams() {
        // Only the matrices change here; each caller follows with
        // setDrawMatrix(getCombinedMatrix()) to show the result.
        if (templateParams == null) {
            return;
        }

        // Rotation and flips post-concatenate onto transformMatrix in that order, while the
        // position goes into userMatrix, which getCombinedMatrix applies after all of
        // transformMatrix.
        int index = templateParams.getIndex();
        Point2 pos = templateParams.getPosition();
        // isHidden() drives the horizontal flip and isLocked() the vertical one.
        boolean highlight = templateParams.isHidden();
        boolean scale = templateParams.isLocked();

        // Apply rotation
        if (index != 0) {
            rotateTemplate(index);
        }

        // Apply translation
        if (pos.x != 0 || pos.y != 0) {
            translateBy(pos.x, pos.y);
        }

        // Apply horizontal flip
        if (highlight) {
            flipTemplate(true);
        }

        // Apply vertical flip
        if (scale) {
            flipTemplate(false);
        }
    }

    /**
     * Adjust offsets based on template transformations
     */
    public float[] adjustOffset(float x, float y) {
        // Negates the axes of a delta to match the template state: both axes for a 180-degree
        // rotation (mod 360, negative angles included), then y for isLocked, then x for isHidden.
        // Other rotations, such as 90, leave the delta unchanged.
        float[] coords = new float[2];
        float dx = x;
        float dy = y;

        if (templateParams != null) {
            int index = templateParams.getIndex();
            boolean highlight = templateParams.isHidden();
            boolean scale = templateParams.isLocked();

            // Adjust for 180 degree rotation
            if (index != 0 && (index % 360 + 360) % 360 == 180) {
                // For example, index -180 gives (-180 % 360 + 360) % 360 = 180, so (5, 3) becomes
                // (-5, -3); with isLocked also set it becomes (-5, 3).
                dx = -x;
                dy = -y;
            }

            // Adjust for vertical flip
            if (scale) {
                dy = -dy;
            }

            // Adjust for horizontal flip
            if (highlight) {
                dx = -dx;
            }

            coords[0] = dx;
            coords[1] = dy;
            return coords;
        }

        coords[0] = x;
        coords[1] = y;
        return coords;
    }

    @Override
    public RectF getDefaultRect() {
        return defaultRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInitialized()) {
            // Everything is drawn into an offscreen layer the size of the view, which the final
            // restoreToCount merges back.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(),
                    null, Canvas.ALL_SAVE_FLAG);
            if (!inChange) {
                // Each frame samples the running animation at the current time. An unchanged
                // sample only requests another invalidate. A changed one is stored by
                // setDrawMatrix, which posts the next redraw, and is drawn in this same pass.
                if (animation != null && !animation.hasEnded()) {
                    animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(),
                            transformation);
                    if (transformation.getMatrix().equals(getDrawMatrix())) {
                        invalidate();
                    } else {
                        setDrawMatrix(transformation.getMatrix());
                    }
                } else {
                    // animating is cleared only here and in getBitmapAt, once no animation is
                    // running.
                    animating = false;
                }

                int restoreCount = canvas.save();
                // The cell path, shifted by the fullRect minus currentRect offset stored by
                // setBounds, clips the bitmap (a path drawn in DST_IN would leave what lies
                // outside it, such as rounded corners, untouched).
                canvas.translate(translateX, translateY);
                canvas.clipPath(path);
                canvas.translate(-translateX, -translateY);
                // The bitmap is drawn in unshifted view coordinates; only the clip was shifted.
                canvas.drawBitmap(sourceBitmap, getDrawMatrix(), bitmapPaint);
                canvas.restoreToCount(restoreCount);
            }

            if (touching) {
                int restoreCount = canvas.save();
                // For example, a 200-wide cell with a 4 px border gets scaleX = 196 / 200 = 0.98;
                // the translate that follows is in scaled units.
                canvas.scale(scaleX, scaleY);
                canvas.translate(pivotX, pivotY);
                canvas.drawPath(path, borderPaint);
                canvas.restoreToCount(restoreCount);
            }
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void setIsTouch(boolean isTouch) {
        // Repeated calls with the same value post no redraw.
        if (touching ==isTouch) {
            return;
        }
        touching = isTouch;
        reset();
    }

    @Override
    public boolean isTouched() {
        return touching;
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public Region getRegion() {
        return pathRegion;
    }

    @Override
    public void setPath(Path cropPath) {
        // Copies cropPath into the current Path object instead of adopting it, then recomputes the
        // bounds and region; the matrices stay as they are and no redraw is posted.
        path.set(cropPath);
        path.computeBounds(pathBounds, false);
        pathRegion.setPath(path, new Region((int) pathBounds.left, (int) pathBounds.top,
                (int) pathBounds.right, (int) pathBounds.bottom));
    }

    @Override
    public void commit() {

    }

    @Override
    public void setBounds(RectF path, RectF fullRect) {
        // The parameter named path is the cell's on-screen rect; the clip shift, border inset and
        // offsetMatrix are all derived from it.
        currentRect.set(path);

        // For example, fullRect.left 0 and currentRect.left 120 give translateX -120, which onDraw
        // applies to the path before clipping.
        translateX = fullRect.left - currentRect.left;
        translateY = fullRect.top - currentRect.top;
        // A zero-width or zero-height rect gives a non-finite scale here.
        scaleX = (float) (currentRect.width() - borderWidth) / (float) currentRect.width();
        scaleY = (float) (currentRect.height() - borderWidth) / (float) currentRect.height();
        // borderWidth / 2 is integer division, so a 5 px border shifts the path by 2.
        pivotX = translateX + borderWidth / 2;
        pivotY = translateY + borderWidth / 2;

        offsetMatrix.reset();
        // For example, defaultRect.left 0 and currentRect.left 120 move the image 120 px left.
        offsetMatrix.postTranslate(defaultRect.left - currentRect.left, defaultRect.top - currentRect.top);

        skipRectUpdate(getMappedRect(getCombinedMatrix()), null);

        // Copies the combined matrix without posting a redraw; callers that need one call
        // setDrawMatrix afterwards.
        setMatrixAndNotify(getCombinedMatrix(), false);
    }

    @Override
    public RectF getCurrentRect() {
        return currentRect;
    }

    @Override
    public Polygon getCollage() {
        return collage;
    }

    @Override
    public void applyLayout(final RectF defaultRect, final Path path,
                              final RectF currentRect, final RectF fullRect,
                              final Polygon collage, final CollageState templateParams) {
        // Clears every matrix, including gesture pans and zooms, so the image is refitted from
        // scratch. initLayout differs only in keeping transformMatrix and userMatrix; setBounds
        // rebuilds offsetMatrix in both.
        resetMatrices();
        this.defaultRect = defaultRect;
        // Adopts the caller's Path object itself; later setPath calls copy into it.
        this.path = path;
        this.path.computeBounds(pathBounds, false);
        this.pathRegion.setPath(path, new Region((int) pathBounds.left, (int) pathBounds.top,
                (int) pathBounds.right, (int) pathBounds.bottom));
        this.collage = collage;
        this.templateParams = templateParams;

        // With a usable bitmap the steps run as fit, bounds (whose matrix copy needs the fitted
        // base), template transforms, then copy. Without one, only the bounds are stored and
        // drawing stays off.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            setIsInit(true);
            fitBitmapToBounds();
            setBounds(currentRect, fullRect);
            applyTemplateParams();
            setDrawMatrix(getCombinedMatrix());
        } else {
            setBounds(currentRect, fullRect);
            setIsInit(false);
        }
    }

    @Override
    public void initLayout(final RectF defaultRect, final Path path,
                           final RectF currentRect, final RectF fullRect,
                           final Polygon collage, final CollageState templateParams) {
        // Unlike applyLayout, transformMatrix and userMatrix survive, so applyTemplateParams below
        // post-concatenates onto any template transforms and pans already held.
        resetBaseMatrices();
        this.defaultRect = defaultRect;
        this.path = path;
        this.path.computeBounds(pathBounds, false);
        this.pathRegion.setPath(path, new Region((int) pathBounds.left, (int) pathBounds.top,
                (int) pathBounds.right, (int) pathBounds.bottom));
        this.collage = collage;
        this.templateParams = templateParams;

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            setIsInit(true);
            fitBitmapToBounds();
            setBounds(currentRect, fullRect);
            applyTemplateParams();
            setDrawMatrix(getCombinedMatrix());
        } else {
            setBounds(currentRect, fullRect);
            setIsInit(false);
        }
    }

    /**
     * Reset all transformation matrices
     */
    public void resetMatrices() {
        baseMatrix.reset();
        transformMatrix.reset();
        resultMatrix.reset();
        userMatrix.reset();
        drawMatrix.reset();
        offsetMatrix.reset();
    }

    /**
     * Reset the base, result and draw matrices
     */
    private void resetBaseMatrices() {
        baseMatrix.reset();
        resultMatrix.reset();
        drawMatrix.reset();
    }

    /**
     * Set animation matrix for smooth transitions
     */
    public void setAnimationImageMatrix(Matrix target) {
        // Outside a change, animates from the current draw matrix over 150 ms. A single
        // MatrixAnimation is reused, with its endpoints reset on each call.
        if (!inChange) {
            animating = true;
            if (transformation ==null) {
                transformation = new Transformation();
            }

            if (animation ==null) {
                animation = new MatrixAnimation(getDrawMatrix(), target);
                animation.setDuration(150);
            }

            animation.setFromMatrix(getDrawMatrix());
            animation.setToMatrix(target);
            animation.start();

            // Posts the first redraw; onDraw then keeps requesting frames until the animation has
            // ended.
            reset();
        } else {
            setDrawMatrix(target);
        }
    }

    /**
     * Mark whether the view holds a usable bitmap
     */
    public void setIsInit(boolean isInit) {
        initialized = isInit;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Get the source bitmap (or the first GIF frame)
     */
    public Bitmap getSourceBitmap() {
        // With startOffset at zero or more, position 0 maps to GIF time 0; a non-GIF bean gets
        // sourceBitmap.
        return loadBitmap(0);
    }

    @Override
    public Bitmap loadBitmap(long currentPosition) {
        // Without a frame decoder, sourceBitmap is returned as is.
        Bitmap resultBitmap = sourceBitmap;
        if (gifFrameDrawable != null) {
            long timeStamp = 0;
            // Clamps the position onto the GIF's timeline starting at startOffset. For example,
            // startOffset 1000 and duration 3000 map 500 to 0, 2500 to 1500 and 5000 to 3000.
            if (currentPosition <= startOffset) {
                timeStamp = 0;
            } else if (currentPosition >= (startOffset + getGifDuration())) {
                timeStamp = getGifDuration();
            } else {
                timeStamp = currentPosition - startOffset;
            }
            int frameIndex = gifFrameDrawable.getFrameIndexAt((int) timeStamp);
            // The frame cached by setBitmapBean is returned without seeking; any other index is
            // decoded on demand.
            if (frameIndex==gifFrameIndex) {
                resultBitmap = gifFrameBitmap;
            } else {
                resultBitmap = gifFrameDrawable.seekToFrameAndGet(frameIndex);
            }
        }
        return resultBitmap;
    }

    @Override
    public BitmapBean getBitmapBean() {
        return bitmapBean;
    }

    public boolean isGifReady()
    {
        return bitmapBean !=null && gifDrawable !=null;
    }

    public int getGifDuration()
    {
        // The bean's duration truncated to int and used as milliseconds; 0 for non-GIF beans or
        // none.
        return bitmapBean !=null && bitmapBean.type == MediaUtils.TYPE_GIF ? (int) bitmapBean.duration : 0;
    }

    public void stopGif()
    {
        if (gifDrawable != null) {
            // Also cancels the pending end-of-playback runnable, so the completion callback does
            // not fire after a stop.
            removeCallbacks(gifRunnable);
            gifDrawable.setFrameListener(null);
            gifDrawable.stop();
        }
    }

    public void rewindGif()
    {
        if (gifDrawable != null) {
            gifDrawable.seekTo(0);
        }
    }

    public void startGif()
    {
        if (gifDrawable != null) {
            // Restarts from time 0 and schedules gifRunnable one duration later; any earlier
            // schedule is dropped first, so only one stays pending.
            gifDrawable.setFrameListener(this);
            gifDrawable.seekTo(0);
            gifDrawable.start();

            removeCallbacks(gifRunnable);
            postDelayed(gifRunnable, getGifDuration());
        }
    }

    /**
     * Told with callbackTag when a timed GIF play-through ends.
     */
    private TextureVideoView.MediaPlayerCallback playbackCallback;
    private int callbackTag;
    public void setPlaybackCallback(TextureVideoView.MediaPlayerCallback playbackCallback, int tag) {
        this.playbackCallback = playbackCallback;
        this.callbackTag = tag;
    }
    private Runnable gifRunnable = new Runnable() {
        @Override
        public void run()
        {
            // After one GIF duration, playback stops and rewinds to 0. The registered callback
            // then gets null as the player and the tag given to setPlaybackCallback.
            stopGif();
            rewindGif();
            invalidate();
            if (playbackCallback != null) {
                playbackCallback.onPlaybackCompleted(null, callbackTag);
            }
        }
    };

    /**
     * Get the combined transformation matrix
     */
    public Matrix getCombinedMatrix() {
        // Returns the shared resultMatrix itself, so the next call overwrites it, and a caller
        // that edits it (as onRotateBy does) edits only this scratch matrix.
        resultMatrix.reset();
        resultMatrix.set(baseMatrix);
        resultMatrix.postConcat(transformMatrix);
        resultMatrix.postConcat(userMatrix);
        resultMatrix.postConcat(offsetMatrix);
        return resultMatrix;
    }

    /**
     * Get a copy of the current draw matrix
     */
    @Override
    public Matrix getDrawMatrix() {
        // Hands out a copy, so callers and the animation cannot alter drawMatrix except through
        // setDrawMatrix.
        return new Matrix(drawMatrix);
    }

    /**
     * Set the draw matrix and trigger redraw
     */
    public void setDrawMatrix(Matrix target) {
        drawMatrix.set(target);
        reset();
    }

    /**
     * Set the draw matrix and optionally trigger redraw
     */
    public void setMatrixAndNotify(Matrix target, boolean triggerRedraw) {
        drawMatrix.set(target);
        if (triggerRedraw) {
            reset();
        }
    }

    @Override
    public void setSelectedIndex(int index) {
        // Treats index as degrees and adds that rotation about the center of defaultRect to
        // transformMatrix; onScaleBy feeds gesture values here.
        transformMatrix.postRotate(index, defaultRect.width() / 2, defaultRect.height() / 2);
        onDefaultRect(getMappedRect(getCombinedMatrix()));
        setDrawMatrix(getCombinedMatrix());
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        // Flip horizontally or vertically based on highlighted state
        if (highlighted) {
            // true mirrors left-right and false mirrors top-bottom; each call adds another flip,
            // so two equal calls cancel out.
            transformMatrix.postScale(-1f, 1f, defaultRect.width() / 2, defaultRect.height() / 2);
        } else {
            transformMatrix.postScale(1f, -1f, defaultRect.width() / 2, defaultRect.height() / 2);
        }

        onDefaultRect(getMappedRect(getCombinedMatrix()));
        setDrawMatrix(getCombinedMatrix());
    }

    public void onDefaultRect(RectF r) {

    }

    /**
     * Schedule a single invalidate on the main thread
     */
    @Override
    public void reset() {
        // The pending-message check collapses bursts of calls into a single invalidate.
        if (!invalidateHandler.hasMessages(1)) {
            invalidateHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Get the mapped rectangle with the provided matrix
     */
    public RectF getMappedRect(Matrix matrix) {
        // Writes into the shared mappedRect and returns it; with no bitmap it is the empty rect at
        // the origin.
        if (sourceBitmap != null) {
            mappedRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            matrix.mapRect(mappedRect);
        } else {
            mappedRect.set(0, 0, 0, 0);
        }
        return mappedRect;
    }

    @Override
    public float getTranslateX() {
        return translateX;
    }

    @Override
    public float getTranslateY() {
        return translateY;
    }

    private void skipRectUpdate(RectF targetRect, Matrix targetMatrix) {
    }

    @Override
    public boolean applyMatrix(final float[] results)
    {
        // Works out how far the drawn image must move to settle in the view. An image taller than
        // the view is pulled so no gap shows at the top or bottom, a shorter one is centered, and
        // the width is handled the same way.
        float x = 0;
        float y = 0;
        RectF mapRect = getMappedRect(getDrawMatrix());
        RectF targetRect = new RectF();
        if (mapRect.height() > getHeight()) {
            if (mapRect.top > 0) {
                // For example, a 500-high image in a 300-high view with its top at 40 gets y =
                // -40, bringing it flush with the top.
                y = -mapRect.top;
            } else if (mapRect.bottom < getHeight()) {
                y = getHeight() - mapRect.bottom;
            }
        } else {
            targetRect.set(0, 0, getWidth(), getHeight());
            // For example, a 300-high view and a 200-high image with its top at 20 give y = (300 -
            // 200) / 2 - 20 = 30.
            y = targetRect.top + (targetRect.height() - mapRect.height()) / 2 - mapRect.top;
        }
        if (mapRect.width() > getWidth()) {
            if (mapRect.left > 0) {
                x = -mapRect.left;
            } else if (mapRect.right < getWidth()) {
                x = getWidth() - mapRect.right;
            }
        } else {
            targetRect.set(0, 0, getWidth(), getHeight());
            x = targetRect.left + (targetRect.width() - mapRect.width()) / 2 - mapRect.left;
        }
        // The correction is written negated; true means either axis moves by more than a fifth of
        // the view, using integer division (a 303-wide view uses 60).
        results[0] = -x;
        results[1] = -y;
        return Math.abs(x) > getWidth() / 5 || Math.abs(y) > getHeight() / 5 ;
    }

    @Override
    public boolean onDragBy(final float dx, final float dy)
    {
        return true;
    }

    @Override
    public boolean onLongPressAt(final float x, final float y)
    {
        // Claims the long press only while a bitmap is shown.
        return initialized;
    }

    @Override
    public boolean onTapAt(final float x, final float y)
    {
        return false;
    }

    @Override
    public boolean onPanRotate(final float startX, final float startY, final float dx, final float dy, final float centerX, final float centerY) {
        if (!initialized) {
            return false;
        }
        // Pans userMatrix by the negated delta, with no adjustOffset, unless onFlingAt has run
        // since the last onReset, onDragStart or onDragMove.
        if (!touchMoved) {
            userMatrix.postTranslate(-dx, -dy);
            setDrawMatrix(getCombinedMatrix());
        }
        return true;
    }

    @Override
    public boolean onFlingPair(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
    {
        return initialized;
    }

    @Override
    public boolean onFlingAt(final float x, final float y)
    {
        if (!initialized) {
            return false;
        }
        // Blocks pans in onPanRotate until touchMoved is cleared again.
        touchMoved = true;
        return true;
    }

    @Override
    public boolean onRotateBy(final float fx, final float fy, final float focusX)
    {
        // Scales by the factor focusX; NaN or infinite factors are ignored.
        if (initialized && !Float.isNaN(focusX) && !Float.isInfinite(focusX)) {
            Matrix prevMatrix = getCombinedMatrix();
            RectF prevRect = getMappedRect(prevMatrix);
            // If the scaled image would be narrower or shorter than the view, the scale pivots on
            // the view center, otherwise on (fx, fy). For example, a 400x400 image in a 500x500
            // view with factor 1.1 gives 440 < 500, so it scales about (250, 250).
            if (prevRect.width()*focusX < getWidth() || prevRect.height()*focusX < getHeight()) {
                // prevMatrix is the scratch resultMatrix, so scaling it leaves the stored matrices
                // alone; userMatrix gets the same scale, and getCombinedMatrix rebuilds from it.
                prevMatrix.postScale(focusX, focusX, getWidth()/2, getHeight()/2);
                RectF newRect = getMappedRect(prevMatrix);
                userMatrix.postScale(focusX, focusX, getWidth()/2, getHeight()/2);
                skipRectUpdate(newRect, null);
            } else {
                prevMatrix.postScale(focusX, focusX, fx, fy);
                RectF newRect = getMappedRect(prevMatrix);
                userMatrix.postScale(focusX, focusX, fx, fy);
                skipRectUpdate(newRect, null);
            }
            setDrawMatrix(getCombinedMatrix());
            return true;
        }
        return false;
    }

    @Override
    public void onReset()
    {
        if (initialized) {
            touchMoved = false;
        }
    }

    private boolean scaling = false;
    @Override
    public boolean onBegin()
    {
        if (!initialized) {
            return false;
        }
        scaling = true;
        return true;
    }

    @Override
    public boolean onScaleBy(final float focusX)
    {
        // Casts to int, negates, and rotates by that many degrees through setSelectedIndex; e.g.
        // 12.7 rotates by -12. This handler does not check initialized.
        setSelectedIndex((int) -focusX);
        return true;
    }

    @Override
    public void onEnd()
    {
        if (initialized) {
            scaling = false;
        }
    }

    private boolean touchMoved = false;
    @Override
    public void onDragMove(float x, float y)
    {
        if (initialized) {
            touchMoved = false;
        }
    }

    @Override
    public void onDragStart(float x, float y)
    {
        if (initialized) {
            touchMoved = false;
        }
    }

    @Override
    public void onMoveEnd(float x, float y) {
    }

    @Override
    public void setIsInChange(boolean isInChange)
    {
        // Only a real change posts a redraw; while inChange is true, onDraw draws only the border.
        if (this.inChange ==isInChange) {
            return;
        }
        inChange = isInChange;
        reset();
    }

    @Override
    public boolean isInChange()
    {
        return inChange;
    }

    @Override
    public Bitmap getBitmapAt(int alpha) {
        // Renders the image alone, with no clip or border, into a new view-sized bitmap; each side
        // is raised to at least 2, so createBitmap never gets zero.
        int width = getWidth();
        int height = getHeight();

        width = Math.max(width, 2);
        height = Math.max(height, 2);

        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        if (isInitialized()) {
            // The layer alpha (0 to 255) applies to everything drawn before restoreToCount.
            int saveCount = canvas.saveLayerAlpha(0, 0, width, height, alpha, Canvas.ALL_SAVE_FLAG);

            // Advances any running animation the same way onDraw does.
            if (animation != null && !animation.hasEnded()) {
                animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
                if (transformation.getMatrix().equals(getDrawMatrix())) {
                    invalidate();
                } else {
                    setDrawMatrix(transformation.getMatrix());
                }
            } else {
                animating = false;
            }

            Matrix drawMatrix = getDrawMatrix();
            skipRectUpdate(getMappedRect(drawMatrix), drawMatrix);
            // For a GIF bean, getSourceBitmap yields the frame for position 0 rather than the one
            // onFrame last stored.
            canvas.drawBitmap(getSourceBitmap(), drawMatrix, bitmapPaint);
            canvas.restoreToCount(saveCount);
        }
        return resultBitmap;
    }

    public void updateBorderColor()
    {
        borderPaint.setColor(getResources().getColor(R.color.collage_main_selected_color));
        // Redraws only while the border is visible.
        if (touching) {
            reset();
        }
    }

    public void translateBy(float dx, float dy) {
        // Used for the template position: adds to userMatrix without adjustOffset and without
        // updating drawMatrix.
        userMatrix.postTranslate(dx, dy);
        onDefaultRect(getMappedRect(getCombinedMatrix()));
    }

    public void rotateTemplate(int angle) {
        // The same rotation as setSelectedIndex, but drawMatrix and the redraw are left to the
        // caller.
        transformMatrix.postRotate(angle, defaultRect.width() / 2, defaultRect.height() / 2);
        onDefaultRect(getMappedRect(getCombinedMatrix()));
    }

    public void flipTemplate(boolean horizontal) {
        if (horizontal) {
            // true mirrors horizontally and false vertically; drawMatrix is not updated here.
            transformMatrix.postScale(-1f,  1f, defaultRect.width() / 2, defaultRect.height() / 2);
        } else {
            transformMatrix.postScale(1f,  -1f, defaultRect.width() / 2, defaultRect.height() / 2);
        }
        onDefaultRect(getMappedRect(getCombinedMatrix()));
    }

    @Override
    public float[] mapPoint(float x, float y)
    {
        // Moves userMatrix by the raw (x, y), then returns it with each axis sign-adjusted by
        // adjustOffset(1, 1). For example, with a 180-degree template, (10, 4) is applied as is
        // and returned as (-10, -4).
        float[] result = adjustOffset(1, 1);
        userMatrix.postTranslate(x, y);
        onDefaultRect(getMappedRect(getCombinedMatrix()));
        setDrawMatrix(getCombinedMatrix());
        return new float[] {x*result[0], y*result[1]};
    }

    @Override
    public void translate(float x, float y)
    {
        // Unlike mapPoint, the delta is sign-adjusted before it reaches userMatrix; e.g. (10, 4)
        // with isHidden set moves by (-10, 4).
        float[] result = adjustOffset(x, y);
        userMatrix.postTranslate(result[0], result[1]);
        onDefaultRect(getMappedRect(getCombinedMatrix()));
        setDrawMatrix(getCombinedMatrix());
    }

    public void setStartOffset(final int startOffset)
    {
        // Where GIF time 0 falls on the timeline loadBitmap is given; positions at or before it
        // give time 0.
        this.startOffset = startOffset;
    }
}
