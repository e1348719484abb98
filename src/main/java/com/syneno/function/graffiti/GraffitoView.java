/*
 * Overlays freehand drawing on a main bitmap and records each stroke so it can be undone. Touches
 * are mapped through the inverse of the draw matrix into bitmap coordinates, and the stroke is
 * painted into an off-screen layer that has the main bitmap's size. The draw matrix is the base
 * fit matrix followed by the user's pinch zoom and pan. onDraw paints the main bitmap, the stroke
 * in progress and then the layer, all through that one matrix, so they line up. Each finished
 * stroke becomes a Step on a stack, and undo clears the layer and replays the steps that remain.
 * Layout must happen and a main bitmap must be set before there is a layer to draw on.
 */
package com.syneno.function.graffiti;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.android.absbase.AppContext;
import com.android.absbase.utils.DimenUtils;
import com.syneno.R;
import com.syneno.function.collage.CollageTouchHandler;
import com.syneno.function.view.MatrixAnimation;
import com.syneno.utils.ViewRectUtils;

import java.util.Stack;

public class GraffitoView extends View implements CollageTouchHandler.TouchListener {
    public static final int BRUSH_COLOR_PURE = 0;

    public static final int BRUSH_TYPE_DRAW1 = 1;
    public static final int BRUSH_TYPE_DRAW2 = 2;
    public static final int BRUSH_TYPE_DRAW3 = 3;
    public static final int BRUSH_TYPE_DRAW4 = 4;

    public static final int BRUSH_TYPE_CUSTOM = 0;
    /**
     * Uses a value far from the small draw-type numbers, so onDraw and commitStroke can test for
     * it apart from every drawing style.
     */
    public static final int BRUSH_TYPE_ERASER = 0x10000001;

    /**
     * The only message code the invalidate handler acts on, so a queued redraw can be found by
     * hasMessages.
     */
    private static final int MSG_INVALIDATE = 0x100;

    private int brushType = BRUSH_TYPE_DRAW2;

    private boolean hasMoved = false;

    /**
     * Used for the paint layer and for the composite bitmaps returned by getContentBitmap and
     * getPaintedContentOnly.
     */
    private Config bitmapConfig = Config.ARGB_4444;

    /**
     * Paint object to draw lines
     */
    private Paint brushPaint;
    /**
     * Paint object to draw custom brush
     */
    private Paint stampPaint;
    private Bitmap customBrush;
    private Rect stampRect;
    private Canvas paintCanvas;
    private Paint bitmapPaint;
    private Path currentPath;
    private Paint scaledPaint;
    private Paint eraserPaint;
    /**
     * Centers of custom-brush stamps in bitmap coordinates for the stroke in progress. A new list
     * is made after each commit, because the step keeps the old one.
     */
    private PointList pointStore;
    /**
     * Backing bitmap of paintCanvas once createPaintCanvas has run, and before that whatever
     * bitmap setBitmap adopted.
     */
    private Bitmap paintedBitmap;
    private Bitmap extraBitmap;
    /**
     * Maps the bitmap's full bounds into bitmapRect, keeping the aspect ratio and centering it.
     * Rebuilt by fitBitmap.
     */
    private Matrix baseMatrix;
    /**
     * Cached result of baseMatrix followed by userMatrix. Drawing uses it, and its inverse maps
     * touches into bitmap space.
     */
    private Matrix drawMatrix;
    /**
     * The user's pinch zoom and pan, applied after the base fit. The reset state means no zoom.
     */
    private Matrix userMatrix;
    /**
     * Scratch matrix shared by getViewMatrix, onDraw and the stroke methods. Any of them can
     * overwrite it, so a value kept from it must be copied first.
     */
    private Matrix tempMatrix;
    private Rect bitmapBounds = new Rect();
    /**
     * Bounding box in bitmap coordinates of every touch point since the last clearCanvas. It stays
     * null until the first point.
     */
    private RectF dirtyRect;
    private RectF bitmapRect;
    private float lastX;
    private float lastY;

    private boolean showRing = false;
    private boolean isClean = true;
    private boolean hasChanges = false;
    private float brushWidth = 10f;
    private int brushColor = 0xFF000000;
    private float eraserWidth = 10f;
    /**
     * An int ARGB value whose alpha byte is zero, so the default background is fully transparent.
     */
    private int canvasBackgroundColor = 0x000000;
    private int colorType = BRUSH_COLOR_PURE;
    /**
     * Undo history, oldest at the bottom. It may hold null markers pushed by addEmptyStep. release
     * sets it to null, after which the loading and undo methods return early.
     */
    private Stack<Step> steps = new Stack<Step>();
    /**
     * When false, a touch-down does not send onDrawStart to the listener.
     */
    private boolean hasPopView = true;
    /**
     * When false, touches are never passed to touchHelper, so pinch zoom and pan stay off.
     */
    private boolean scalable = false;


    private Paint boundRingPaint;
    private Paint overlayPaint;
    private RectF transformedRect;
    /**
     * Rect in screen coordinates set by setBoundRect. When it is set, onDraw clips to
     * boundClipRect and centers the size ring on it.
     */
    private RectF boundRect;
    private RectF boundClipRect;

    private CollageTouchHandler touchHelper;
    private OnDrawGraffitoListener drawListener;
    private OnSizeChangedListener sizeChangedListener;
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Runs redraws on the main looper. scheduleInvalidate posts at most one pending message, so a
     * burst of requests becomes a single redraw.
     */
    private Handler invalidateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            }
        }
    };

    /**
     * Grown by fitBitmap and by each stroke, and reset by setContentBounds. Each step keeps the
     * object current at its commit, so commitStroke then replaces it with a copy.
     */
    private Rect contentRect = new Rect();
    private float contentPadding = 0;

    /**
     * True while a matrix animation runs. animateMatrix ignores new requests until onDraw sees the
     * animation end and clears it.
     */
    private boolean animating = false;
    private MatrixAnimation matrixAnimator = null;
    private Transformation transformation = null;

    /**
     * Touch modes: only DRAG draws, and only PINCH lets the zoom and pan callbacks change the user
     * matrix.
     */
    private static final int FREE = 0x0;
    private static final int DRAG = 0x1;
    private static final int PINCH = 0x2;

    private int touchMode = FREE;

    /**
     * This form reads no XML attributes, so padding stays 0 and the background stays transparent.
     */
    public GraffitoView(Context context) {
        super(context);
        initPaints();
    }

    public GraffitoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        readAttributes(context, attrs);
    }

    public GraffitoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        readAttributes(context, attrs);
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public OnDrawGraffitoListener getOnDrawGraffitoListener() {
        return this.drawListener;
    }

    public void setOnDrawGraffitoListener(OnDrawGraffitoListener listener) {
        this.drawListener = listener;
    }

    public OnSizeChangedListener getOnSizeChangedListener() {
        return this.sizeChangedListener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    /**
     * The canvas left boundary.
     * <p>
     * The content not only includes the bitmap, but also path step or bitmap step.
     */
    public float getContentLeft() {
        // Clamped at 0 so the padding never moves the left edge below the view origin. Example:
        // left 5 with padding 10 gives 0, not -5. The right and bottom edges are not clamped.
        return Math.max(contentRect.left - contentPadding, 0);
    }

    /**
     * The canvas top boundary.
     * <p>
     * The content not only includes bitmap, but also path step or bitmap step.
     */
    public float getContentTop() {
        return Math.max(contentRect.top - contentPadding, 0);
    }

    /**
     * The canvas right boundary.
     * <p>
     * The content not only includes bitmap, but also path step or bitmap step.
     */
    public float getContentRight() {
        return contentRect.right + contentPadding;
    }

    /**
     * The canvas bottom boundary.
     * <p>
     * The content not only includes bitmap, but also path step or bitmap step.
     */
    public float getContentBottom() {
        return contentRect.bottom + contentPadding;
    }

    /**
     * The canvas width, may not be equal to actual view's width.
     * <p>
     * The content not only includes bitmap, but also path step or bitmap step.
     */
    public int getContentWidth() {
        // The clamped left edge can make this width less than the unpadded width plus twice the
        // padding. Example: left 5, right 105, padding 10 gives 115 - 0 = 115.
        return (int) (getContentRight() - getContentLeft());
    }

    /**
     * The canvas height, may not be equal to actual view's height.
     * <p>
     * The content not only includes bitmap, but also path step or bitmap step.
     */
    public int getContentHeight() {
        return (int) (getContentBottom() - getContentTop());
    }

    /**
     * The padding added around the content rect.
     *
     * @see #getContentLeft()
     * @see #getContentTop()
     * @see #getContentRight()
     * @see #getContentBottom()
     */
    public float getContentPadding() {
        return contentPadding;
    }

    /**
     * The padding added around the content rect.
     *
     * @param padding The padding size, unit is px.
     * @see #getContentPadding
     */
    public void setContentPadding(float padding) {
        this.contentPadding = padding;
    }

    /**
     * The canvas bounds, may not be equal to actual view's bounds.
     * <p>
     * The content not only includes bitmap, but also path step or bitmap step.
     */
    public Rect getContentRect() {
        // Each float edge is truncated toward zero when cast to int.
        Rect rect = new Rect();
        rect.bottom = (int) getContentBottom();
        rect.left = (int) getContentLeft();
        rect.right = (int) getContentRight();
        rect.top = (int) getContentTop();
        return rect;
    }

    /**
     * Returns true if nothing has been painted yet.
     */
    public boolean isClean() {
        return isClean;
    }

    /**
     * The number of recorded paint steps.
     */
    public int getStepCount() {
        return steps == null ? 0 : steps.size();
    }

    /**
     * The painted content exclude main bitmap.
     */
    public Bitmap getBitmap() {
        return paintedBitmap;
    }

    /**
     * The painted content include main bitmap.
     */
    public Bitmap getContentBitmap() {
        // Builds a new bitmap the size of the main bitmap, draws the main bitmap into it and then
        // the painted layer, and returns null if allocation or drawing throws.
        int width = getContentWidth();
        int height = getContentHeight();
        Bitmap tempBitmap;
        try {
            tempBitmap = Bitmap.createBitmap(extraBitmap.getWidth(), extraBitmap.getHeight(), bitmapConfig);
            Canvas tempCanvas = new Canvas(tempBitmap);
            if (extraBitmap == null || extraBitmap.isRecycled()) {
                tempCanvas.drawColor(canvasBackgroundColor);
            } else {
                tempCanvas.drawBitmap(extraBitmap, 0, 0, bitmapPaint);
            }
            if (paintedBitmap != null && !paintedBitmap.isRecycled()) {
                // The layer is shifted by the padded content origin. Example: a content left of 20
                // puts the layer at x = -20.
                tempCanvas.drawBitmap(paintedBitmap, 0 - getContentLeft(), 0 - getContentTop(), bitmapPaint);
            }
        } catch (OutOfMemoryError e) {
            tempBitmap = null;
        } catch (Exception e) {
            tempBitmap = null;
        }
        return tempBitmap;
    }

    /**
     * Only returns painted content without main graphic bitmap.
     */
    public Bitmap getPaintedContentOnly() {
        // Same composite as getContentBitmap without the main bitmap, so areas that were never
        // painted stay transparent.
        Bitmap tempBitmap;
        try {
            tempBitmap = Bitmap.createBitmap(extraBitmap.getWidth(), extraBitmap.getHeight(), bitmapConfig);
            Canvas tempCanvas = new Canvas(tempBitmap);
            if (paintedBitmap != null && !paintedBitmap.isRecycled()) {
                tempCanvas.drawColor(Color.TRANSPARENT);
                tempCanvas.drawBitmap(paintedBitmap, 0 - getContentLeft(), 0 - getContentTop(), bitmapPaint);
            }
        } catch (OutOfMemoryError e) {
            tempBitmap = null;
        } catch (Exception e) {
            tempBitmap = null;
        }
        return tempBitmap;
    }

    /**
     * Scale the draw scale ratio of view, draw paint into the target canvas.
     */
    public boolean drawPaintedContent(Canvas canvas, float scale) {
        // Returns false, drawing nothing, when there is no painted layer or it was recycled.
        boolean processed;
        if (paintedBitmap == null || paintedBitmap.isRecycled()) {
            processed = false;
        } else {
            canvas.save();
            canvas.scale(scale, scale);
            if (boundRect != null) {
                //Keep the original Point from GraffitoView.
                canvas.translate(contentRect.left - boundRect.left, contentRect.top - boundRect.top);
            }
            canvas.drawBitmap(paintedBitmap, 0, 0, bitmapPaint);
            canvas.restore();
            processed = true;
        }
        return processed;
    }

    /**
     * Capture dirty area bitmap(exclude main bitmap content)
     */
    public Bitmap captureArea(RectF rect) {
        // Cuts the painted layer down to the dirty rect and returns it as a new ARGB_8888 bitmap.
        // It returns null when the rect is empty in either direction or there is no painted layer.
        Bitmap tempBitmap;
        RectF tempRect = new RectF(dirtyRect);
        if (tempRect.width() == 0F || tempRect.height() == 0F) {
            tempBitmap = null;
        } else {
            // Pads by the brush width in bitmap units so stroke edges are not cut off. Example:
            // brush width 10 at a base scale of 0.5 pads by 20 bitmap pixels.
            float pad = brushWidth / getSupportScale();
            tempRect.inset(-pad, -pad);
            if (rect != null) {
                // The out parameter receives the padded rect in this view's coordinates.
                getDrawMatrix().mapRect(rect, tempRect);
            }
            try {
                tempBitmap = Bitmap.createBitmap((int) tempRect.width(), (int) tempRect.height(), Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(tempBitmap);
                if (paintedBitmap == null || paintedBitmap.isRecycled()) {
                    tempBitmap = null;
                } else {
                    tempCanvas.save();
                    tempCanvas.translate(0, 0);
                    // Shifting by the rect's top-left corner puts that corner at the new bitmap's
                    // origin.
                    tempCanvas.drawBitmap(paintedBitmap, -tempRect.left, -tempRect.top, bitmapPaint);
                    tempCanvas.restore();
                }
            } catch (Exception e) {
                tempBitmap = null;
            }
        }
        return tempBitmap;
    }

    /**
     * Set painted content.
     */
    public void setBitmap(Bitmap bitmap) {
        // Ignores null or recycled input.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Before a paint canvas exists, the bitmap is adopted as the layer and the old one is
        // recycled; createPaintCanvas later copies it into the real layer. Once the canvas exists,
        // the bitmap is only drawn onto the layer at the origin.
        if (paintCanvas == null) {
            if (this.paintedBitmap != null) {
                this.paintedBitmap.recycle();
            }
            this.paintedBitmap = bitmap;
        } else {
            paintCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            invalidate();
        }
        isClean = false;
    }

    public Bitmap getExtraBitmap() {
        return extraBitmap;
    }

    /**
     * Set main bitmap
     */
    public void setExtraBitmap(Bitmap bitmap, boolean needUndo) {
        // Unlike loadBitmap, this does not recycle the previous main bitmap or reset the matrices.
        if (steps == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.extraBitmap = bitmap;
        this.isClean = true;
        if (needUndo) {
            this.hasChanges = true;
        }

        // After a layout has run, the layer is rebuilt for the new bitmap, which clears every
        // recorded step.
        if (this.pendingLayout) {
            this.resetPaintLayer();
        }
    }

    /**
     * Set and draw.
     */
    public void loadBitmap(Bitmap bitmap) {
        // Replaces and recycles the current main bitmap, drops any zoom by making new matrices,
        // builds a fresh layer and fits the bitmap. If steps exist, it replays them onto the new
        // layer.
        if (steps == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (extraBitmap != null && !extraBitmap.isRecycled())
            extraBitmap.recycle();
        extraBitmap = bitmap;
        baseMatrix = new Matrix();
        drawMatrix = new Matrix();
        userMatrix = new Matrix();
        tempMatrix = new Matrix();
        createPaintCanvas();
        if (paintCanvas == null) {
            return;
        }
        paintCanvas.drawColor(Color.TRANSPARENT, Mode.SRC);
        fitBitmap(extraBitmap);
        if (!steps.isEmpty()) {
            if (!steps.isEmpty()) {
                //Has painted content
                contentRect = steps.peek().getClipRect();
                isClean = false;
            } else {
                //Only main bitmap, no painted content.
                contentRect = new Rect();
                setContentBounds(getWidth(), getHeight());
            }
            redrawSteps();
        }
    }

    /**
     * Called after layout and when a main bitmap arrives afterwards. It does nothing until a
     * usable main bitmap exists, and it discards all undo history.
     */
    private void resetPaintLayer() {
        if (extraBitmap == null || extraBitmap.isRecycled()) {
            return;
        }
        createPaintCanvas();
        if (paintCanvas == null) {
            return;
        }
        paintCanvas.drawColor(Color.TRANSPARENT, Mode.SRC);
        fitBitmap(extraBitmap);
        clearSteps();
        invalidate();
    }

    /**
     * Works out where the bitmap sits inside the view, letterboxed, and grows contentRect to cover
     * it. It then rebuilds baseMatrix and the draw matrix. Example: view 1000x800 with bitmap
     * 2000x1000 gives ratio 2 > 1.25, a fitted height of 500 and offsets x 0, y 150.
     */
    private void fitBitmap(Bitmap bitmap) {
        int viewWidth;
        int viewHeight;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap no larger than the view is only centered: 500x400 in 1000x800 gives offsets 250
        // and 200.
        if (width <= getWidth() && height <= getHeight()) {
            viewWidth = (getWidth() - width) / 2;
            viewHeight = (getHeight() - height) / 2;
        } else {
            float widthRatio = ((float) width) / height;
            if (widthRatio < ((float) getWidth()) / getHeight()) {
                int fittedWidth = (int) (widthRatio * getHeight());
                viewWidth = (getWidth() - fittedWidth) / 2;
                viewHeight = 0;
            } else {
                int fittedHeight = (int) (getWidth() / widthRatio);
                viewHeight = (getHeight() - fittedHeight) / 2;
                viewWidth = 0;
            }
        }
        bitmapBounds = new Rect(0, 0, width, height);
        contentRect.left = Math.min(viewWidth, contentRect.left);
        // The far edges add the bitmap's raw width and height to the offset, not the fitted size.
        contentRect.right = Math.max(viewWidth + width, contentRect.right);
        contentRect.top = Math.min(viewHeight, contentRect.top);
        contentRect.bottom = Math.max(viewHeight + height, contentRect.bottom);
        bitmapWidth = width;
        bitmapHeight = height;

        RectF tempSrc = new RectF(bitmapBounds);
        baseMatrix.reset();
        // CENTER scales in either direction to fit bitmapRect while keeping the aspect ratio.
        baseMatrix.setRectToRect(tempSrc, bitmapRect, ScaleToFit.CENTER);
        transformedRect.set(tempSrc);
        // transformedRect holds the bitmap's on-screen rect at no zoom, which onDragStart uses as
        // the reference.
        baseMatrix.mapRect(transformedRect);
        this.setDrawMatrix(getViewMatrix());
    }

    public Paint getPaint() {
        return this.brushPaint;
    }

    /**
     * Load paint brush from Resource.
     */
    public void setCustomResource(int resId) {
        this.brushType = BRUSH_TYPE_CUSTOM;
        // BitmapFactory returns null when the resource cannot be decoded, which leaves no stamp.
        this.customBrush = BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * Load paint brush from custom bitmap.
     */
    public void setCustomResource(Bitmap bitmap) {
        this.brushType = BRUSH_TYPE_CUSTOM;
        this.customBrush = bitmap;
    }

    public int getBrushType() {
        return this.brushType;
    }

    /**
     * Stored color and width are applied again first, so leaving the eraser restores the brush
     * width and color. The eraser sets this paint to the background color, but erasing itself uses
     * eraserPaint. Custom and unknown types keep the previous cap and mask filter.
     */
    public void setBrushType(int brushType) {
        if (brushPaint == null) {
            ensureBrushPaint();
        }
        brushPaint.setColor(brushColor);
        brushPaint.setStrokeWidth(brushWidth);
        this.brushType = brushType;
        switch (this.brushType) {
            case BRUSH_TYPE_DRAW1:
                brushPaint.setStrokeCap(Cap.SQUARE);
                brushPaint.setMaskFilter(null);
                break;
            case BRUSH_TYPE_DRAW2:
                brushPaint.setStrokeCap(Cap.ROUND);
                brushPaint.setMaskFilter(null);
                break;
            case BRUSH_TYPE_DRAW3:
                brushPaint.setStrokeCap(Cap.ROUND);
                brushPaint.setMaskFilter(new BlurMaskFilter(6f, Blur.NORMAL));
                break;
            case BRUSH_TYPE_DRAW4:
                brushPaint.setStrokeCap(Cap.ROUND);
                brushPaint.setMaskFilter(new BlurMaskFilter(2f, Blur.NORMAL));
                break;
            case BRUSH_TYPE_ERASER:
                brushPaint.setStrokeCap(Cap.SQUARE);
                brushPaint.setMaskFilter(null);
                brushPaint.setColor(canvasBackgroundColor);
                brushPaint.setStrokeWidth(eraserWidth);
                eraserPaint.setStrokeWidth(eraserWidth);
                break;
            default:
                break;
        }
    }

    public float getBrushWidth() {
        // In eraser mode this is the eraser width, because setBrushType puts it on this paint.
        return brushPaint != null ? brushPaint.getStrokeWidth() : 0f;
    }

    /**
     * The width goes to the eraser or the brush field depending on the current type. The paint is
     * updated only if it already exists.
     */
    public void setBrushWidth(float width) {
        if (brushPaint != null) {
            ensureBrushPaint();
            brushPaint.setStrokeWidth(width);
        }
        if (brushType == BRUSH_TYPE_ERASER) {
            this.eraserWidth = width;
            if (eraserPaint != null) {
                eraserPaint.setStrokeWidth(width);
            }
        } else {
            this.brushWidth = width;
        }
    }

    /**
     * If a redraw is already queued, this call is dropped even when its delay is shorter.
     */
    public void scheduleInvalidate(long delay) {
        if (!invalidateHandler.hasMessages(MSG_INVALIDATE)) {
            invalidateHandler.sendEmptyMessageDelayed(MSG_INVALIDATE, delay);
        }
    }

    /**
     * The ring is drawn by the next onDraw, which clears the flag and schedules a redraw 300 ms
     * later to remove it.
     */
    public void setBrushWidthWithRing(float width, boolean showRing) {
        setBrushWidth(width);
        this.showRing = showRing;
        this.scheduleInvalidate(0);
    }

    /**
     * The stroke width of the brush paint is also set, whatever the current brush type.
     */
    public void setEraserWidth(float width) {
        if (eraserPaint != null) {
            this.eraserWidth = width;
            eraserPaint.setStrokeWidth(width);
        }
        if (brushPaint != null) {
            brushPaint.setStrokeWidth(width);
        }
    }

    public void setEraserWidthWithRing(float width, boolean showRing) {
        setEraserWidth(width);
        this.showRing = showRing;
        this.scheduleInvalidate(0);
    }

    public void setDrawSchematic(boolean showRing) {
        this.showRing = showRing;
        this.scheduleInvalidate(0);
    }

    public int getBrushColor() {
        return brushPaint != null ? brushPaint.getColor() : 0xFF000000;
    }

    public void setBrushColor(int color) {
        if (brushPaint != null) {
            ensureBrushPaint();
            brushPaint.setColor(color);
        }
        this.brushColor = color;
        // Clearing the shader makes the plain color take effect.
        brushPaint.setShader(null);
        brushPaint.setColor(this.brushColor);
    }

    private void resetBrush() {
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public int getCanvasBackgroundColor() {
        return canvasBackgroundColor;
    }

    /**
     * Set canvas background color.
     */
    public void setCanvasBackgroundColor(int canvasBackgroundColor) {
        // The brush paint only picks this up when setBrushType is next called with the eraser
        // type.
        this.canvasBackgroundColor = canvasBackgroundColor;
    }

    /**
     * Init paints, matrixes and other variables.
     */
    private void initPaints() {
        this.baseMatrix = new Matrix();
        this.drawMatrix = new Matrix();
        this.userMatrix = new Matrix();
        this.tempMatrix = new Matrix();

        ensureBrushPaint();
        this.currentPath = new Path();
        this.pointStore = new PointList();

        this.stampPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.stampRect = new Rect();

        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        // Copied from the brush so it shares the style settings. The CLEAR transfer mode then
        // makes eraser strokes turn layer pixels transparent, which shows the main bitmap again.
        this.eraserPaint = new Paint(brushPaint);
        this.eraserPaint.setStrokeCap(Cap.ROUND);
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.eraserPaint.setStrokeWidth(eraserWidth);
        touchHelper = new CollageTouchHandler(getContext(), this);
        this.scaledPaint = new Paint();

        this.bitmapRect = new RectF();
        this.transformedRect = new RectF();

        this.boundRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.boundRingPaint.setStyle(Paint.Style.STROKE);
        boundRingPaint.setColor(Color.WHITE);
        // A 2dp white outline, drawn over the translucent fill below to show the brush size.
        boundRingPaint.setStrokeWidth(DimenUtils.dp2px(AppContext.getContext(), 2f));

        this.overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.overlayPaint.setStyle(Paint.Style.FILL);
        // Black with alpha 0x33, about 20 percent opaque.
        this.overlayPaint.setColor(Color.parseColor("#33000000"));
    }

    /**
     * Reading the user style from XML file.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Values are read by index, so they depend on the order of the attributes in the
        // GraffitoView styleable declaration: padding first, background color second.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.GraffitoView);
        contentPadding = t.getDimension(0, 0F);
        canvasBackgroundColor = t.getColor(1, Color.TRANSPARENT);
        t.recycle();
    }

    /**
     * Ensure brush paint is initialized.
     */
    private Paint ensureBrushPaint() {
        // Anti-aliasing is switched off even though the constructor flag sets it, and the cap is
        // reset to round on every call.
        if (brushPaint == null) {
            this.brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        this.brushPaint.setAntiAlias(false);
        this.brushPaint.setDither(true);
        this.brushPaint.setStyle(Paint.Style.STROKE);
        this.brushPaint.setStrokeJoin(Join.ROUND);
        this.brushPaint.setStrokeCap(Cap.ROUND);
        return brushPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moves the user matrix one step along a running animation. If the frame matches the
        // current draw matrix, it asks for another frame so the animation keeps going.
        if (this.matrixAnimator != null && !this.matrixAnimator.hasEnded()) {
            this.matrixAnimator.getTransformation(AnimationUtils.currentAnimationTimeMillis(), this.transformation);
            if (transformation.getMatrix().equals(this.getDrawMatrix())) {
                this.invalidate();
            } else {
                userMatrix.set(transformation.getMatrix());
                setDrawMatrix(getViewMatrix());
            }
        } else {
            // Once the animation has ended, animateMatrix may start another one.
            this.animating = false;
        }

        if (boundRect != null) {
            // boundClipRect is set together with boundRect by setBoundRect.
            canvas.clipRect(boundClipRect);
        }

        //Draw background
        if (extraBitmap != null && !extraBitmap.isRecycled() && this.bitmapPaint != null) {
            canvas.drawBitmap(this.extraBitmap, this.getDrawMatrix(), this.bitmapPaint);
        }

        //Draw current step.
        if (brushType == BRUSH_TYPE_ERASER) {
            if (this.currentPath != null && this.eraserPaint != null && this.paintCanvas != null) {
                this.scaledPaint.set(this.eraserPaint);
                // Dividing by the base scale keeps the on-screen width equal to the set width at
                // no zoom. Example: width 10 at scale 0.5 gives 20 bitmap pixels, shown as 10.
                this.scaledPaint.setStrokeWidth(this.scaledPaint.getStrokeWidth() / getSupportScale());
                this.tempMatrix.set(this.getDrawMatrix());
                this.tempMatrix.invert(this.tempMatrix);
                this.paintCanvas.save();
                // The view rect mapped back into bitmap space limits painting to the part the view
                // shows.
                this.paintCanvas.clipRect(mapBitmapRect(this.tempMatrix));
                this.paintCanvas.drawPath(this.currentPath, this.scaledPaint);
                this.paintCanvas.restore();
            }
        } else if (brushType == BRUSH_TYPE_CUSTOM) {
            if (customBrush != null && stampPaint != null && pointStore != null && this.paintCanvas != null) {
                this.tempMatrix.set(this.getDrawMatrix());
                this.tempMatrix.invert(this.tempMatrix);
                this.paintCanvas.save();
                float scale = getSupportScale();
                // The radius equals brushWidth / scale. Example: width 10 at scale 0.5 gives
                // radius 20 and 40x40 stamps. Every stored point is stamped again on each frame.
                int radius = (int) (brushWidth * 2 / scale / 2f);
                for (int i = 0; i < pointStore.size(); i++) {
                    stampRect.left = (int) (pointStore.get(i).x - radius);
                    stampRect.top = (int) (pointStore.get(i).y - radius);
                    stampRect.right = stampRect.left + radius * 2;
                    stampRect.bottom = stampRect.top + radius * 2;
                    this.paintCanvas.drawBitmap(this.customBrush, null, stampRect, stampPaint);
                }
                this.paintCanvas.restore();
            }
        } else {
            if (this.currentPath != null && this.brushPaint != null && this.paintCanvas != null) {
                this.scaledPaint.set(this.brushPaint);
                this.scaledPaint.setStrokeWidth(this.scaledPaint.getStrokeWidth() / getSupportScale());
                this.tempMatrix.set(this.getDrawMatrix());
                this.tempMatrix.invert(this.tempMatrix);
                paintCanvas.save();
                paintCanvas.clipRect(mapBitmapRect(this.tempMatrix));
                paintCanvas.drawPath(this.currentPath, this.scaledPaint);
                paintCanvas.restore();
            }
        }
        //Draw painted content
        if (paintedBitmap != null && !paintedBitmap.isRecycled() && this.bitmapPaint != null) {
            // Drawn with the same matrix as the main bitmap, so painted pixels line up with it.
            canvas.drawBitmap(paintedBitmap, this.getDrawMatrix(), this.bitmapPaint);
        }

        RectF rect = boundRect;
        // The ring is centered on boundRect, not on a touch point, and it shows for a single
        // frame.
        if (showRing && rect != null) {
            float radius = this.brushWidth;
            if (this.brushType == BRUSH_TYPE_ERASER) {
                radius = this.eraserWidth;
            }
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, overlayPaint);
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, boundRingPaint);
            this.showRing = false;

            this.scheduleInvalidate(300);
        }
    }

    /**
     * The rect is kept by reference.
     */
    public void setBoundRect(RectF rect) {
        this.boundRect = rect;
        // rect is on the screen; the clip is the same rect in this view's own coordinates.
        RectF viewRect = ViewRectUtils.getViewRect(this);
        this.boundClipRect = new RectF(rect);
        // Example: view left 100 and rect left 150 give a clip left of 50.
        this.boundClipRect.offset(-viewRect.left, -viewRect.top);
        // postInvalidate lets this be called from threads other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A changed layout rebuilds bitmapRect and the paint layer, so strokes recorded before it
        // are lost.
        if (changed) {
            setBitmapRect(ViewRectUtils.getViewRect(this));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged2(this, w, h);
        }
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every other event keeps the rest of the gesture coming to this view.
        if (!isEnabled()) {
            return false;
        }

        if (hasPopView && drawListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            drawListener.onDrawStart();
        }

        final float touchX = event.getX();
        final float touchY = event.getY();
        final int count = event.getPointerCount();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // A single finger starts drawing. A down event that already carries more pointers goes
            // straight to PINCH.
            case MotionEvent.ACTION_DOWN:
                hasMoved = false;
                if (count == 1) {
                    this.touchMode = DRAG;
                    this.startStroke(touchX, touchY);
                    this.invalidate();
                } else {
                    this.touchMode = PINCH;
                }
                break;
            // The pointer count includes the finger that just went down, so 2 means a second
            // finger joined.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (this.touchMode == DRAG) {
                    // For stamps, the partial stroke is committed and then undone at once, which
                    // removes it from the layer and from history.
                    if (brushType == BRUSH_TYPE_CUSTOM) {
                        if (this.pointStore != null && this.pointStore.size() != 0) {
                            this.commitStroke();
                            this.undo();
                            this.invalidate();
                            if (drawListener != null) {
                                drawListener.onStrokeStart(this, lastX, lastY);
                            }
                        }
                    } else {
                        // A path stroke that has moved is kept as a step when the second finger
                        // lands.
                        if (this.hasMoved) {
                            this.commitStroke();
                            this.invalidate();
                        }
                    }
                }
                if (count == 2) {
                    this.touchMode = PINCH;
                } else {
                    this.touchMode = FREE;
                }
                break;
            // A pinch lifting one of two fingers goes to FREE, so the remaining finger does not
            // start drawing.
            case MotionEvent.ACTION_POINTER_UP:
                if (count == 2) {
                    this.touchMode = FREE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == DRAG) {
                    this.continueStroke(touchX, touchY);
                    this.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.touchMode == DRAG) {
                    this.commitStroke();
                    this.invalidate();
                }
                hasMoved = false;
                this.hasChanges = true;
                break;
        }

        // The handler's callbacks below change the matrices only while touchMode is PINCH.
        if (scalable) {
            this.touchHelper.handleTouch(event);
        }
        return true;
    }

    /**
     * Start the draw.
     *
     * @param touchX x position from touch down.
     * @param touchY y position from touch down.
     */
    private void startStroke(float touchX, float touchY) {
        this.showRing = false;
        // Precedence groups this as (custom type and no point list) or no path.
        if (brushType == BRUSH_TYPE_CUSTOM && pointStore == null || currentPath == null) {
            return;
        }

        // Maps the touch into bitmap coordinates. Example: draw matrix scale 0.5 with x offset 100
        // turns touch (300, 200) into (400, 400).
        float[] currentPos = new float[]{touchX, touchY};
        this.tempMatrix.set(this.getDrawMatrix());
        this.tempMatrix.invert(this.tempMatrix);
        this.tempMatrix.mapPoints(currentPos);
        float x = currentPos[0];
        float y = currentPos[1];

        this.extendDirtyRect(x, y);

        if (brushType == BRUSH_TYPE_CUSTOM) {
            pointStore.add(new PointF(x, y));
        } else {
            currentPath.reset();
            currentPath.moveTo(x, y);
        }
        lastX = x;
        lastY = y;

        //Eraser strokes don't expand the content rect.
        if (brushType != BRUSH_TYPE_ERASER) {
            this.expandContentRect(x, y);
        }

        // The listener gets bitmap coordinates, not view coordinates.
        if (drawListener != null) {
            drawListener.onStrokeMove(this, lastX, lastY);
        }
    }

    /**
     * Continue the stroke, smoothing the path or spacing out brush stamps.
     *
     * @param touchX touch x position from action move.
     * @param touchY touch y position from action move.
     */
    private void continueStroke(float touchX, float touchY) {
        if (brushType == BRUSH_TYPE_CUSTOM && pointStore == null || currentPath == null) {
            return;
        }

        //Get touch pos.
        float[] currentPos = new float[]{touchX, touchY};
        this.tempMatrix.set(this.getDrawMatrix());
        this.tempMatrix.invert(this.tempMatrix);
        this.tempMatrix.mapPoints(currentPos);
        float currentX = currentPos[0];
        float currentY = currentPos[1];
        this.extendDirtyRect(currentX, currentY);

        float dx = Math.abs(currentX - lastX);
        float dy = Math.abs(currentY - lastY);

        if (brushType == BRUSH_TYPE_CUSTOM) {
            // Stamp spacing equals the stamp diameter. Stamps are placed at whole-spacing steps
            // along the line from the last stamp, in whichever direction the finger went, and any
            // remainder carries over to the next move.
            float mS = brushWidth * 2 / getSupportScale();
            if (dx >= mS || dy >= mS) {
                boolean isOblique = dx > dy;
                // Example: last (0, 0), current (50, 20), spacing 20 gives k 0.4 and 2 steps. That
                // adds (20, 8) and (40, 16), and (40, 16) becomes the last point.
                float k = dy / dx;
                int step = isOblique ? (int) (dx / mS) : (int) (dy / mS);
                float newX = currentX;
                float newY = currentY;
                if (currentX <= lastX && currentY <= lastY) {
                    for (int i = 0; i < step; i++) {
                        if (isOblique) {
                            newX = lastX - mS * (i + 1);
                            newY = lastY - mS * k * (i + 1);
                        } else {
                            newY = lastY - mS * (i + 1);
                            newX = lastX - mS * (i + 1) / k;
                        }
                        pointStore.add(new PointF(newX, newY));
                    }
                } else if (currentX <= lastX && currentY >= lastY) {
                    for (int i = 0; i < step; i++) {
                        if (isOblique) {
                            newX = lastX - mS * (i + 1);
                            newY = lastY + mS * k * (i + 1);
                        } else {
                            newY = lastY + mS * (i + 1);
                            newX = lastX - mS * (i + 1) / k;
                        }
                        pointStore.add(new PointF(newX, newY));
                    }
                } else if (currentX >= lastX && currentY <= lastY) {
                    for (int i = 0; i < step; i++) {
                        if (isOblique) {
                            newX = lastX + mS * (i + 1);
                            newY = lastY - mS * k * (i + 1);
                        } else {
                            newY = lastY - mS * (i + 1);
                            newX = lastX + mS * (i + 1) / k;
                        }
                        pointStore.add(new PointF(newX, newY));
                    }
                } else if (currentX >= lastX && currentY >= lastY) {
                    for (int i = 0; i < step; i++) {
                        if (isOblique) {
                            newX = lastX + mS * (i + 1);
                            newY = lastY + mS * k * (i + 1);
                        } else {
                            newY = lastY + mS * (i + 1);
                            newX = lastX + mS * (i + 1) / k;
                        }
                        pointStore.add(new PointF(newX, newY));
                    }
                }
                lastX = newX;
                lastY = newY;
                hasMoved = true;
            }
        } else {
            // Moves under 4 bitmap pixels on both axes are ignored. The last point is the control
            // and the midpoint is the end, so the path curves smoothly through the midpoints.
            if (dx >= 4 || dy >= 4) {
                currentPath.quadTo(lastX, lastY, (lastX + currentX) / 2, (lastY + currentY) / 2);
                lastX = currentX;
                lastY = currentY;
                hasMoved = true;
            }
        }

        // Eraser strokes never grow the content rect.
        if (brushType != BRUSH_TYPE_ERASER) {
            this.expandContentRect(currentX, currentY);
        }
    }

    /**
     * Stretch dirty rect, use to define update of canvas.
     */
    private void extendDirtyRect(float x, float y) {
        // Grows the rect just enough to include the point. The +0 and -0 terms add no padding.
        if (dirtyRect == null) {
            dirtyRect = new RectF();
            dirtyRect.left = x - 0;
            dirtyRect.top = y - 0;
            dirtyRect.right = x + 0;
            dirtyRect.bottom = y + 0;
        } else {
            if (x > dirtyRect.right) {
                dirtyRect.right = x + 0;
            } else if (x < dirtyRect.left) {
                dirtyRect.left = x - 0;
            }
            if (y > dirtyRect.bottom) {
                dirtyRect.bottom = y + 0;
            } else if (y < dirtyRect.top) {
                dirtyRect.top = y - 0;
            }
        }
    }

    /**
     * Stop the draw and make step.
     */
    private void commitStroke() {
        // Precedence matches startStroke: custom type with no point list, or no path.
        if (brushType == BRUSH_TYPE_CUSTOM && pointStore == null || currentPath == null) {
            return;
        }

        if (brushType != BRUSH_TYPE_CUSTOM) {
            if (!hasMoved) {
                // A tiny final segment makes a tap with no movement draw a dot with the paint's
                // cap. After movement, it ends the path at the last accepted point.
                this.currentPath.lineTo(lastX + 0.01f, lastY + 0.01f);
            } else {
                this.currentPath.lineTo(lastX + 0.001f, lastY + 0.001f);
            }
        }

        if (paintCanvas == null) {
            return;
        }

        Paint drawPaint = scaledPaint;
        Matrix matrix = new Matrix(getDrawMatrix());
        matrix.invert(matrix);
        RectF mapBitmapRect = mapBitmapRect(matrix);
        // The stroke is drawn into the layer the same way onDraw draws it. An eraser stroke leaves
        // isClean unchanged, so on a clean layer it is not recorded.
        if (brushType == BRUSH_TYPE_ERASER && eraserPaint != null) {
            this.scaledPaint.set(this.eraserPaint);
            this.scaledPaint.setStrokeWidth(this.scaledPaint.getStrokeWidth() / getSupportScale());
            this.paintCanvas.save();
            this.paintCanvas.clipRect(mapBitmapRect);
            this.paintCanvas.drawPath(this.currentPath, this.scaledPaint);
            this.paintCanvas.restore();
            drawPaint = this.scaledPaint;
        } else if (brushType == BRUSH_TYPE_CUSTOM) {
            if (pointStore.size() != 0) {
                this.paintCanvas.save();
                for (int i = 0; i < pointStore.size(); i++) {
                    int radius = (int) (brushWidth * 2 / getSupportScale() / 2f);
                    int left = (int) (pointStore.get(i).x - radius);
                    int top = (int) (pointStore.get(i).y - radius);
                    Rect r = new Rect(left, top, left + radius * 2, top + radius * 2);
                    this.paintCanvas.drawBitmap(this.customBrush, null, r, this.stampPaint);
                }
                this.paintCanvas.restore();
                isClean = false;
            }
        } else {
            if (this.brushPaint != null) {
                this.scaledPaint.set(this.brushPaint);
                this.scaledPaint.setStrokeWidth(this.scaledPaint.getStrokeWidth() / getSupportScale());
                this.paintCanvas.save();
                this.paintCanvas.clipRect(mapBitmapRect);
                this.paintCanvas.drawPath(this.currentPath, this.scaledPaint);
                this.paintCanvas.restore();
                isClean = false;
                drawPaint = this.scaledPaint;
            }
        }
        if (!isClean) {
            // A null marker from addEmptyStep at the top is replaced by this stroke.
            if (!steps.empty() && steps.peek() == null) {
                steps.pop();
            }
            if (brushType == BRUSH_TYPE_CUSTOM) {
                steps.push(new BitmapStep(mapBitmapRect, pointStore, stampPaint, contentRect, brushWidth, customBrush));
            } else {
                // The step gets its own copy of the paint, so later brush changes do not alter how
                // it replays.
                Paint paint = new Paint(drawPaint);
                steps.push(new PathStep(mapBitmapRect, currentPath, paint, contentRect));
            }
        }
        // The step keeps the path or point list object, so a fresh one is made for the next
        // stroke.
        if (brushType == BRUSH_TYPE_CUSTOM) {
            this.pointStore = new PointList();
        } else {
            this.currentPath = new Path();
        }
        Paint newBrush = new Paint(brushPaint);
        this.brushPaint = newBrush;
        // A copy is made so the rect saved in the step does not grow with later strokes.
        this.contentRect = new Rect(contentRect);
        if (drawListener != null) {
            // Called at the end of every stroke with the last point in bitmap coordinates.
            drawListener.onStrokeStart(this, lastX, lastY);
        }
    }

    /**
     * Grows by half the brush width around the point. Example: x 100 with width 10 and left 200
     * sets left to 95.
     */
    private void expandContentRect(float touchX, float touchY) {
        contentRect.left = (int) Math.min(touchX - brushWidth / 2f, contentRect.left);
        contentRect.right = (int) Math.max(touchX + brushWidth / 2f, contentRect.right);
        contentRect.top = (int) Math.min(touchY - brushWidth / 2f, contentRect.top);
        contentRect.bottom = (int) Math.max(touchY + brushWidth / 2f, contentRect.bottom);
    }

    /**
     * Set default content bounds.
     */
    private void setContentBounds(int width, int height) {
        contentRect.left = 0;
        contentRect.right = width;
        contentRect.top = 0;
        contentRect.bottom = height;
    }

    /**
     * Add a empty paint step.
     */
    public void addEmptyStep() {
        // Clears the layer and pushes a null marker. undo pops the marker and replays the steps
        // below it, which brings back the earlier drawing.
        clearCanvas();
        steps.push(null);
        hasChanges = true;
    }

    /**
     * Reset the canvas for the typed mode.
     */
    public void resetToMode(int mode) {
        // Only mode 1 resets the brush. Every mode clears the layer and discards all steps.
        clearCanvas();
        if (1 == mode) {
            resetBrush();
        }
        clearSteps();
        hasChanges = true;
        isClean = true;
    }

    /**
     * Clear canvas
     */
    private void clearCanvas() {
        if (paintCanvas != null) {
            paintCanvas.drawColor(Color.TRANSPARENT, Mode.SRC);
            invalidate();
        }
        // The content rect goes back to the view's size and the dirty rect is forgotten.
        setContentBounds(getWidth(), getHeight());
        isClean = true;
        dirtyRect = null;
    }

    /**
     * Undo 1 step.
     */
    public void undo() {
        // Works by clearing the layer, dropping and releasing the top step, restoring the content
        // rect from the new top step or from the view size, and replaying the rest. Its cost grows
        // with the number of steps.
        if ((steps == null) || (steps.isEmpty())) {
            return;
        }
        isClean = true;
        if (paintCanvas != null) {
            paintCanvas.drawColor(Color.TRANSPARENT, Mode.SRC);
            invalidate();
        }
        // With no main bitmap, an EmptyStep on top is removed as well.
        if (extraBitmap == null) {
            if (steps.peek() instanceof EmptyStep) {
                steps.pop();
            }
        }
        if (!steps.isEmpty()) {
            Step step = steps.pop();
            if(step != null) {
                step.release();
            }
            if (!steps.isEmpty() && steps.peek() != null) {
                contentRect = steps.peek().getClipRect();
                isClean = false;
            } else {
                contentRect = new Rect();
                setContentBounds(getWidth(), getHeight());
            }
            redrawSteps();
        }
    }

    /**
     * Redraw the paint steps.
     */
    private void redrawSteps() {
        if (paintCanvas == null || steps == null) {
            return;
        }
        // A Stack iterates from the bottom, so steps replay oldest first, and later erasers clear
        // earlier paint as they did when drawn. Each apply marks the layer as not clean.
        for (Step drawerStep : steps) {
            if (drawerStep != null) {
                drawerStep.apply();
            }
        }
        invalidate();
    }

    /**
     * clear paint steps.
     */
    private void clearSteps() {
        for (Step drawerStep : steps) {
            if (drawerStep != null) {
                drawerStep.release();
            }
        }
        steps.clear();
    }

    /**
     * Recycle bitmaps and release steps.
     */
    public void release() {
        // After this the history is null, so loadBitmap, setExtraBitmap and undo return early.
        if (paintedBitmap != null && !paintedBitmap.isRecycled())
            paintedBitmap.recycle();
        if (extraBitmap != null && !extraBitmap.isRecycled())
            extraBitmap.recycle();
        if (steps != null) {
            clearSteps();
        }
        steps = null;
    }

    public void setHasPopView(boolean hasPopView) {
        this.hasPopView = hasPopView;
    }

    @Override
    public boolean onTapAt(float x, float y) {
        return true;
    }

    @Override
    public boolean onDragBy(float dx, float dy) {
        return true;
    }

    @Override
    public boolean onLongPressAt(float x, float y) {
        return true;
    }

    @Override
    public boolean onPanRotate(float fromX, float fromY, float toX, float toY, float angle, float scale) {
        if (this.touchMode == PINCH) {
            // toX and toY are used as the pan amount and negated. An axis where the content fits
            // the view is not panned.
            float dx = -toX;
            float dy = -toY;
            RectF contentPosition = mapContentRect(this.getViewMatrix());
            if (contentPosition.width() <= getWidth()) {
                dx = 0; // View page fit width.
            }
            if (contentPosition.height() <= getHeight()) {
                dy = 0; // View page fit height.
            }
            if (contentPosition.height() > getHeight()) {
                // Stops any gap at the edges. Example: view height 800, content top -50 and height
                // 1200 with dy 100 gives top 50 > 0, so dy becomes 50.
                if (contentPosition.top + dy > 0) { // Top
                    dy = -contentPosition.top;
                } else if (contentPosition.bottom + dy < getHeight()) { // Bottom
                    dy = getHeight() - contentPosition.bottom;
                }
            }
            if (contentPosition.width() > getWidth()) {
                if (contentPosition.left + dx > 0) { // left
                    dx = -contentPosition.left;
                } else if (contentPosition.right + dx < getWidth()) { // Right
                    dx = getWidth() - contentPosition.right;
                }
            }
            if (dx != 0 || dy != 0) {
                this.userMatrix.postTranslate(dx, dy);
                this.setDrawMatrix(this.getViewMatrix());
            }
        }
        return true;
    }

    @Override
    public boolean onFlingPair(MotionEvent event, MotionEvent event2, float velocityToUpLeftX, float velocityToUpLeftY) {
        return true;
    }

    @Override
    public boolean onFlingAt(float vX, float vY) {
        return true;
    }

    @Override
    public boolean onRotateBy(float px, float py, float scale) {
        if (this.touchMode == PINCH) {
            // A bad scale factor is rejected, leaving the matrix unchanged.
            if (Float.isNaN(scale) || Float.isInfinite(scale)) {
                return false;
            }

            Matrix revertMatrix = this.getViewMatrix();
            RectF displayRect = mapContentRect(revertMatrix);
            // If the scaled content would be smaller than the view on either axis, it scales about
            // the view center; otherwise it scales about the focal point. Both then correct the
            // translation using the predicted content position.
            if (displayRect.width() * scale < getWidth() || displayRect.height() * scale < getHeight()) {
                revertMatrix.postScale(scale, scale, this.getWidth() / 2, this.getHeight() / 2);
                RectF transformedContentPosition = mapContentRect(revertMatrix);
                this.userMatrix.postScale(scale, scale, this.getWidth() / 2, this.getHeight() / 2);
                this.clampTranslate(transformedContentPosition, null);
            } else {
                revertMatrix.postScale(scale, scale, px, py);
                RectF transformedContentPosition = this.mapContentRect(revertMatrix);
                this.userMatrix.postScale(scale, scale, px, py);
                this.clampTranslate(transformedContentPosition, null);
            }
            this.setDrawMatrix(this.getViewMatrix());
        }
        return true;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public boolean onBegin() {
        return false;
    }

    @Override
    public boolean onScaleBy(float factor) {
        return false;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onDragMove(float dx, float dy) {
    }

    @Override
    public void onDragStart(float x, float y) {
        // At the start of a drag, content smaller than its no-zoom size animates back to no zoom.
        // Otherwise, any gap at an edge is closed by an animated translation.
        RectF transformedContentPosition = mapContentRect(this.getViewMatrix());
        float transformedContentWidth = transformedRect.width();
        float transformedContentHeight = transformedRect.height();
        if (transformedContentPosition.width() < transformedContentWidth || transformedContentPosition.height() < transformedContentHeight || transformedContentPosition.left > transformedRect.left || transformedContentPosition.right < transformedRect.right || transformedContentPosition.top > transformedRect.top || transformedContentPosition.bottom < transformedRect.bottom) {
            if (transformedContentPosition.width() < transformedContentWidth || transformedContentPosition.height() < transformedContentHeight) {
                Matrix from = new Matrix(this.userMatrix);
                this.userMatrix.reset();
                animateMatrix(from, this.userMatrix);
            } else {
                Matrix from = new Matrix(this.userMatrix);
                if (transformedContentPosition.left > 0) {
                    this.userMatrix.postTranslate(-transformedContentPosition.left, 0);
                }
                if (transformedContentPosition.top > 0) {
                    this.userMatrix.postTranslate(0, -transformedContentPosition.top);
                }
                if (transformedContentPosition.right < transformedContentWidth) {
                    this.userMatrix.postTranslate(transformedContentWidth - transformedContentPosition.right, 0);
                }
                if (transformedContentPosition.bottom < getHeight()) {
                    this.userMatrix.postTranslate(0, getHeight() - transformedContentPosition.bottom);
                }
                animateMatrix(from, this.userMatrix);
            }
        }
    }

    @Override
    public void onMoveEnd(float dx, float dy) {
    }

    private boolean pendingLayout = false;

    /**
     * Moving the rect to the origin makes bitmapRect the view's own bounds. The flag lets
     * setExtraBitmap rebuild the layer after the first layout.
     */
    private void setBitmapRect(RectF rect) {
        this.bitmapRect.set(rect);
        this.bitmapRect.offset(-rect.left, -rect.top);
        this.pendingLayout = true;
        this.resetPaintLayer();
    }

    /**
     * Returns a Matrix containing the current GraffitoView configuration.
     *
     * @return A Matrix that can be used to render the Bitmap.
     */
    private Matrix getViewMatrix() {
        // The result lives in the shared tempMatrix, so the next use of tempMatrix overwrites it.
        this.tempMatrix.reset();
        this.tempMatrix.set(this.baseMatrix);
        this.tempMatrix.postConcat(this.userMatrix);
        return this.tempMatrix;
    }

    /**
     * Returns the current draw matrix
     *
     * @return current draw matrix
     */
    private Matrix getDrawMatrix() {
        return drawMatrix;
    }

    private void setDrawMatrix(Matrix matrix) {
        drawMatrix.set(matrix);
        invalidate();
    }

    /**
     * The base fit scale only, without the user zoom. Example: a 2000-wide bitmap fitted into 1000
     * gives 0.5.
     */
    private float getSupportScale() {
        RectF tempRect = new RectF(bitmapBounds);
        baseMatrix.mapRect(tempRect);
        return 1F * tempRect.width() / bitmapBounds.width();
    }

    /**
     * Same ratio as getSupportScale but including the user zoom.
     */
    private float getAllScale() {
        RectF tempRect = new RectF(bitmapBounds);
        getViewMatrix().mapRect(tempRect);
        return 1F * tempRect.width() / bitmapBounds.width();
    }

    /**
     * Maps the bitmap bounds with the given matrix.
     *
     * @return The bounds of the bitmap after mapping.
     */
    private RectF mapContentRect(Matrix matrix) {
        RectF displayRect = new RectF(bitmapBounds);
        matrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * With the inverse draw matrix, this gives the area of the bitmap the view shows.
     */
    private RectF mapBitmapRect(Matrix matrix) {
        RectF displayRect = new RectF(bitmapRect);
        matrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Translates so that content larger than the view leaves no empty space
     * at its edges and smaller content is centered. The translation goes to
     * the given matrix, or to the user matrix when it is null.
     */
    private void clampTranslate(RectF contentPosition, Matrix matrix) {
        float dx = 0;
        float dy = 0;
        RectF viewDimensions = new RectF(bitmapRect);
        float viewWidth = bitmapRect.width();
        float viewHeight = bitmapRect.height();

        if (contentPosition.height() > viewHeight) {
            if (contentPosition.top > 0) {
                dy = -contentPosition.top;
            } else if (contentPosition.bottom < viewHeight) {
                dy = viewHeight - contentPosition.bottom;
            }
        } else {
            // Content that fits is centered. Example: view width 1000 with content left 100 and
            // width 600 gives dx = 200 + 0 - 100 = 100, which puts the left edge at 200.
            dy = ((viewDimensions.height() - contentPosition.height()) / 2 + viewDimensions.top - contentPosition.top);
        }

        if (contentPosition.width() > viewWidth) {
            if (contentPosition.left > 0) {
                dx = -contentPosition.left;
            } else if (contentPosition.right < viewWidth) {
                dx = viewWidth - contentPosition.right;
            }
        } else {
            dx = ((viewDimensions.width() - contentPosition.width()) / 2 + viewDimensions.left - contentPosition.left);
        }
        if (matrix == null) {
            this.userMatrix.postTranslate(dx, dy);
        } else {
            matrix.postTranslate(dx, dy);
        }
    }

    /**
     * Set animated matrix to transform canvas matrix.
     */
    public void animateMatrix(Matrix from, Matrix to) {
        // Calls during a running animation are ignored. The animator is made once with a 150 ms
        // duration and reused, and onDraw moves it forward frame by frame.
        if (this.animating) {
            return;
        }
        this.animating = true;

        if (this.transformation == null) {
            this.transformation = new Transformation();
        }
        if (this.matrixAnimator == null) {
            this.matrixAnimator = new MatrixAnimation(from, to);
            this.matrixAnimator.setDuration(150);
        }
        this.matrixAnimator.setFromMatrix(from);
        this.matrixAnimator.setToMatrix(to);
        this.matrixAnimator.start();

        this.invalidate();
    }

    /**
     * Create paint canvas for create temporary image to draw paint.
     */
    private void createPaintCanvas() {
        // Makes a transparent layer the size of the main bitmap and copies any earlier layer into
        // it before recycling that one. If allocation fails it returns early, leaving the earlier
        // canvas and layer as they were.
        Bitmap tempBitmap;
        try {
            tempBitmap = Bitmap.createBitmap(extraBitmap.getWidth(), extraBitmap.getHeight(), bitmapConfig);
            paintCanvas = new Canvas(tempBitmap);
            paintCanvas.drawColor(Color.TRANSPARENT);
        } catch (OutOfMemoryError e) {
            return;
        } catch (Exception e) {
            return;
        }

        if (paintedBitmap != null && !paintedBitmap.isRecycled()) {
            paintCanvas.drawBitmap(paintedBitmap, 0, 0, bitmapPaint);
            invalidate();
            paintedBitmap.recycle();
        }
        paintedBitmap = tempBitmap;

        // The content rect is reset to the view's size.
        setContentBounds((int) bitmapRect.width(), (int) bitmapRect.height());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * One undo record. The clip rect is the content rect saved at commit, which undo and
     * loadBitmap restore.
     */
    public static abstract class Step {
        private Rect clipRect = null;

        public Rect getClipRect() {
            return clipRect;
        }

        public void setClipRect(Rect rect) {
            clipRect = rect;
        }

        protected abstract void release();

        protected abstract void apply();
    }

    /**
     * A step that draws and holds nothing.
     */
    public class EmptyStep extends Step {
        @Override
        protected void apply() {
        }

        @Override
        protected void release() {
        }
    }

    /**
     * Replays a path stroke with its own paint, clipped to the visible bitmap area saved at
     * commit.
     */
    public class PathStep extends Step {
        private Paint paint = null;
        private Path path = null;
        private RectF bounds;

        public PathStep(RectF bounds, Path path, Paint paint, Rect rect) {
            this.bounds = bounds;
            this.paint = paint;
            this.path = path;
            setClipRect(rect);
        }

        @Override
        protected void apply() {
            if (path == null || paint == null) {
                return;
            }
            paintCanvas.save();
            paintCanvas.clipRect(bounds);
            paintCanvas.drawPath(path, paint);
            paintCanvas.restore();
            // Replaying marks the layer as not clean.
            isClean = false;
        }

        @Override
        protected void release() {
            // After release, apply draws nothing.
            this.path = null;
            this.paint = null;
        }
    }

    /**
     * Replays custom-brush stamps. The stamp paint and bitmap are kept by reference.
     */
    public class BitmapStep extends Step {
        private Paint paint = null;
        private PointList points = null;
        private float stampWidth = 0;
        private Rect stampRect = new Rect();
        private RectF bounds;
        private Bitmap stamp;

        public BitmapStep(RectF bounds, PointList points, Paint paint, Rect rect, float width, Bitmap stamp) {
            this.bounds = bounds;
            this.paint = paint;
            this.points = points;
            this.stampWidth = width;
            this.stamp = stamp;
            setClipRect(rect);
        }

        @Override
        protected void apply() {
            if (stamp == null || points == null) {
                return;
            }
            paintCanvas.save();
            float scale = getSupportScale();
            // The radius uses the base scale at replay time, so a change in the base fit since the
            // commit changes the stamp size.
            int radius = (int) (stampWidth * 2 / scale / 2f);
            for (int i = 0; i < points.size(); i++) {
                stampRect.left = (int) (points.get(i).x - radius);
                stampRect.top = (int) (points.get(i).y - radius);
                stampRect.right = stampRect.left + radius * 2;
                stampRect.bottom = stampRect.top + radius * 2;
                paintCanvas.drawBitmap(this.stamp, null, stampRect, this.paint);
            }
            paintCanvas.restore();
            isClean = false;
        }

        @Override
        protected void release() {
            // The point list is emptied, so apply afterwards stamps nothing.
            if (points != null) {
                this.points.clear();
            }
            this.paint = null;
        }
    }

    /**
     * Called from onSizeChanged with the new width and height.
     */
    public interface OnSizeChangedListener {
        void onSizeChanged2(View view, int w, int h);
    }

    /**
     * onDrawStart fires on each touch-down when hasPopView is set. onStrokeMove fires when a
     * stroke starts. onStrokeStart fires after a stroke is committed or a stamp stroke is
     * cancelled, with bitmap coordinates.
     */
    public static interface OnDrawGraffitoListener {
        void onStrokeMove(View view, float x, float y);

        void onDrawStart();

        void onStrokeStart(View view, float x, float y);
    }
}
