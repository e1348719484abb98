/*
 * Keeps an editable bitmap layer that can be erased or restored with a brush that has a hard or
 * blurred edge, recolored by hue, saturation, brightness and fade, mirrored, and moved, resized,
 * rotated or stretched by its edges. Brush input flows from beginStroke and addQuadStroke into
 * strokePath, and renderPreview draws baseBitmap plus that path into editBitmap. commitStroke then
 * snapshots the path and paint and folds editBitmap into baseBitmap. sourceBitmap is the starting
 * image that undo and the resets rebuild from, until applyColorAdjust or resetToOriginal bake the
 * current color settings into a new sourceBitmap. Geometry lives in bounds, in the handle squares
 * that updateHandles derives from it, and in rotation, which stroke points and edge drags are
 * mapped through.
 */
package com.syneno.function.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.android.absbase.AppContext;
import com.android.absbase.helper.log.LogHelper;
import com.android.absbase.utils.DimenUtils;
import com.syneno.R;
import com.syneno.function.collage.GeometryUtils;
import com.syneno.function.collage.layout.Segment;
import com.syneno.utils.Dimens;

import java.util.ArrayList;

public class ImageLayer implements StickerItem {

    /**
     * Accumulated result of committed strokes; renderPreview stretches it into editBitmap, and
     * commitStroke and undoStroke replace it with a copy of editBitmap.
     */
    protected Bitmap baseBitmap;
    /**
     * Starting image for strokes: undoStroke replays history over it, the texture brush samples
     * it, and applyColorAdjust replaces it with a color-baked bitmap.
     */
    protected Bitmap sourceBitmap;
    /**
     * What getBitmap returns when showOriginal is false: baseBitmap plus the stroke in progress,
     * rebuilt at the bounds size by renderPreview.
     */
    protected Bitmap editBitmap;
    protected boolean showOriginal;
    /**
     * True while sourceBitmap is the bitmap handed in from outside; applyColorAdjust sets it false
     * once it swaps in a bitmap it created, and recycle and setContent recycle sourceBitmap only
     * in that false state.
     */
    protected boolean ownsSource;
    /**
     * Degrees; stroke points are rotated by its negative into unrotated layer space, and getMatrix
     * rotates by its negative around the bounds center.
     */
    protected float rotation;

    /**
     * Mirroring factors; setAnimating flips their sign and getBitmap applies them when either is
     * not 1, e.g. scaleX = -1 gives a left-right mirror.
     */
    protected float scaleX;
    protected float scaleY;

    protected Paint bitmapPaint;
    protected Paint strokePaint;
    /**
     * Stroke being drawn, in unrotated layer coordinates; commitStroke copies it into history and
     * then resets it.
     */
    protected Path strokePath;

    /**
     * Canvas over the current editBitmap, rebuilt whenever editBitmap is recreated.
     */
    protected Canvas canvas;
    /**
     * Brush size in units of STROKE_UNIT; the stroke width is brushSize × STROKE_UNIT.
     */
    protected int brushSize;

    protected BlurMaskFilter blurFilter;
    /**
     * A value of 1 gives the stroke a blurred edge through blurFilter; any other value gives a
     * hard edge.
     */
    protected int blurMode;
    /**
     * A value of 1 paints the stroke with a shader sampled from sourceBitmap; any other value
     * paints the clearing stroke.
     */
    protected int textureMode;
    protected int blendMode;
    protected int zOrder;
    /**
     * Current hue, saturation, brightness and fade; the defaults (0, 1, 1, 0) leave colors
     * unchanged.
     */
    protected ColorAdjust adjust;

    /**
     * Shared xfermode instances that setBlurMode and setTextureMode switch strokePaint between.
     */
    protected PorterDuffXfermode multiplyMode;
    protected PorterDuffXfermode dstAtopMode;
    protected PorterDuffXfermode dstOverMode;

    /**
     * Layer size in pixels from construction; setContent keeps baseWidth and rederives baseHeight,
     * whose ratio then sets the aspect of bounds.
     */
    protected int baseWidth;
    protected int baseHeight;

    /**
     * Created on first use; gets one entry per commitStroke, loses one per undoStroke, and is
     * emptied by the resets.
     */
    protected ArrayList<StrokeSnapshot> strokeHistory;
    /**
     * Created on first use; gets one entry per saveAdjustState and loses one per undoAdjust.
     */
    protected ArrayList<ColorAdjust> adjustHistory;

    /**
     * Sets up a width × height layer with default brush and color settings, making two mutable
     * ARGB_8888 copies of source so drawing into baseBitmap or editBitmap leaves source untouched.
     * bounds stays empty here; the positioning constructors fill it.
     */
    public ImageLayer(Bitmap source, int width, int height) {
        rotation = 0.0f;
        ownsSource = true;
        scaleX = scaleY = 1.0f;

        strokePath = new Path();

        brushSize = 50;
        blurMode = 0;
        textureMode = 0;
        blendMode = 0;
        zOrder = 0;

        baseWidth = width;
        baseHeight = height;

        showOriginal = false;

        sourceBitmap = source;
        baseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        editBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Default width is 50 × STROKE_UNIT, i.e. 12.5 dp, since STROKE_UNIT is a quarter dp.
        strokePaint.setStrokeWidth(brushSize * STROKE_UNIT);
        // White with alpha 0: under MULTIPLY the result alpha is source alpha × destination alpha,
        // so the stroke clears the pixels it covers.
        strokePaint.setColor(Color.WHITE & 0x00FFFFFF);
        multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        strokePaint.setXfermode(multiplyMode);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        // With the opaque texture shader, DST_ATOP takes the source alpha, keeping destination
        // color where it is opaque and filling in source color where it is transparent; DST_OVER
        // draws the source only behind existing pixels.
        dstAtopMode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        dstOverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);

        // (0, 1, 1, 0) is the neutral setting: no hue turn, saturation unchanged, brightness
        // unscaled, no fade.
        adjust = new ColorAdjust(0.0f, 1.0f, 1.0f, 0.0f);
    }

    /**
     * Only the center of rect is used; its size is ignored.
     */
    public ImageLayer(RectF rect, Bitmap source, float rotation, float scale) {
        this(rect.centerX(), rect.centerY(), source, rotation, scale);
    }

    /**
     * Scaled sizes are truncated to ints, and bounds is centered using baseWidth >> 1, so an odd
     * size puts the extra pixel on the right or bottom. Example: a 401 × 300 source at scale 0.5
     * gives 200 × 150 and left = centerX - 100.
     */
    public ImageLayer(float centerX, float centerY, Bitmap source, float rotation, float scale) {
        this(source, (int) (source.getWidth() * scale), (int) (source.getHeight() * scale));

        this.rotation = rotation;

        bounds.left = centerX - (baseWidth >> 1);
        bounds.top = centerY - (baseHeight >> 1);
        bounds.right = bounds.left + baseWidth;
        bounds.bottom = bounds.top + baseHeight;

        // displayBounds starts as a copy of bounds; getBoundsRect returns it.
        displayBounds.set(bounds);
        updateHandles();
    }

    /**
     * Rebuilds editBitmap at the current bounds size by stretching baseBitmap to fill it and
     * drawing the live strokePath on top with strokePaint. It runs after each stroke point, so the
     * stroke shows before it is committed.
     */
    public void renderPreview() {
        int width = (int) bounds.width();
        int height = (int) bounds.height();

        // Android's createBitmap rejects a width or height of zero or less, so a collapsed bounds
        // keeps the previous editBitmap.
        if (width <= 0 || height <= 0) {
            return;
        }

        // The old preview is recycled, so a bitmap obtained earlier from getBitmap without
        // mirroring becomes unusable.
        editBitmap.recycle();
        editBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        canvas = new Canvas(editBitmap);
        canvas.drawBitmap(baseBitmap, null, new Rect(0, 0, width, height), bitmapPaint);
        canvas.drawPath(strokePath, strokePaint);
    }

    /**
     * Starts a stroke. The point is rotated by -rotation around (width / 2, height / 2), the
     * center of a bounds-sized box at the origin, so x and y are taken relative to the layer's
     * top-left and end up in the unrotated space that baseBitmap is drawn in.
     */
    public void beginStroke(float x, float y) {
        Matrix canvasRotationMatrix = new Matrix();
        canvasRotationMatrix.setRotate(-rotation, bounds.width() / 2, bounds.height() / 2);

        float[] dst = new float[2];
        canvasRotationMatrix.mapPoints(dst, new float[]{x, y});

        strokePath.moveTo(dst[0], dst[1]);
        renderPreview();
    }

    /**
     * Extends the stroke with the earlier point as the control point and the midpoint of both
     * points as the end, which keeps consecutive curves joined smoothly. Example: points (0, 0)
     * and (10, 20) give quadTo(0, 0, 5, 10). Both points go through the same rotation as in
     * beginStroke.
     */
    public void addQuadStroke(float x0, float y0, float x1, float y1) {
        Matrix canvasRotationMatrix = new Matrix();
        canvasRotationMatrix.setRotate(-rotation, bounds.width() / 2, bounds.height() / 2);

        float[] dst0 = new float[2];
        float[] dst1 = new float[2];

        canvasRotationMatrix.mapPoints(dst0, new float[]{x0, y0});
        canvasRotationMatrix.mapPoints(dst1, new float[]{x1, y1});

        strokePath.quadTo(dst0[0], dst0[1], (dst0[0] + dst1[0]) / 2, (dst0[1] + dst1[1]) / 2);
        renderPreview();
    }

    /**
     * Holds copies of a committed stroke's path and paint, so resetting strokePath or changing the
     * brush later does not alter what undoStroke replays.
     */
    public class StrokeSnapshot {
        public Path path;
        public Paint paint;

        public StrokeSnapshot(Path path, Paint paint) {
            this.path = new Path(path);
            this.paint = new Paint(paint);
        }
    }

    /**
     * Call after the stroke's last point, because it copies editBitmap, which already holds the
     * stroke from renderPreview, into baseBitmap. Resetting strokePath stops the next preview from
     * drawing the same stroke twice.
     */
    public void commitStroke() {
        if (strokeHistory == null) {
            strokeHistory = new ArrayList<>();
        }

        strokeHistory.add(new StrokeSnapshot(strokePath, strokePaint));

        strokePath.reset();

        baseBitmap.recycle();
        baseBitmap = editBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Pushes a copy of the current adjust; undoAdjust treats the second-to-last entry as the state
     * to go back to.
     */
    public void saveAdjustState() {
        if (adjustHistory == null) {
            adjustHistory = new ArrayList<>();
        }

        adjustHistory.add(new ColorAdjust(adjust));
    }

    /**
     * Restores the entry before the last save, or the defaults when one entry or none exists, then
     * drops the last entry. Example: after saves A, B, C, adjust becomes B and the list holds A,
     * B. An empty list resets to defaults and removes nothing.
     */
    public void undoAdjust() {
        if (adjustHistory != null) {
            if (adjustHistory.size() - 2 < 0) {
                adjust.set(0.0f, 1.0f, 1.0f, 0.0f);
            } else {
                adjust.copyFrom(adjustHistory.get(adjustHistory.size() - 2));
            }

            // remove(Object) hits the last element because every entry is a distinct object and
            // ColorAdjust does not override equals.
            if (adjustHistory.size() - 1 >= 0)
                adjustHistory.remove(adjustHistory.get(adjustHistory.size() - 1));
        }
    }

    /**
     * Drops the last committed stroke and rebuilds the picture from sourceBitmap by replaying each
     * remaining snapshot in order, each with the paint it had when committed. When none are left,
     * resetEdits restores the defaults instead.
     */
    public void undoStroke() {
        if (strokeHistory != null && strokeHistory.size() - 1 >= 0) {
            strokeHistory.remove(strokeHistory.get(strokeHistory.size() - 1));

            if (strokeHistory.size() == 0) {
                resetEdits();
                return;
            }

            // Rebuilt at the current bounds size with sourceBitmap stretched to fill it, the same
            // layout renderPreview uses for baseBitmap.
            editBitmap.recycle();
            editBitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(editBitmap);
            canvas.drawBitmap(sourceBitmap, null, new Rect(0, 0, (int) bounds.width(), (int) bounds.height()), bitmapPaint);

            if (strokeHistory != null) {
                for (StrokeSnapshot snapshot : strokeHistory) {
                    canvas.drawPath(snapshot.path, snapshot.paint);
                }
            }

            // Copying the result into baseBitmap makes the next renderPreview start from the
            // replayed picture.
            baseBitmap.recycle();
            baseBitmap = editBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    public void setSaturation(float saturation) {
        adjust.saturation = saturation;
    }

    public float getSaturation() {
        return adjust.saturation;
    }

    public void setFade(float fade) {
        adjust.fade = fade;
    }

    public float getFade() {
        return adjust.fade;
    }

    /**
     * A size of 0 becomes 1, so the stroke width stays positive: 0 gives 1 × STROKE_UNIT. The blur
     * radius is half the width.
     */
    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize == 0 ? brushSize + 1 : brushSize;
        strokePaint.setStrokeWidth(this.brushSize * STROKE_UNIT);

        //just recreate the blur mask filter
        if (blurMode == 1) {
            // An exception while building the filter is swallowed, and the previous mask filter
            // stays on the paint.
            try {
                blurFilter = new BlurMaskFilter(strokePaint.getStrokeWidth() / 2, BlurMaskFilter.Blur.NORMAL);
                strokePaint.setMaskFilter(blurFilter);
            } catch (Exception e) {
            }
        }
    }

    public int getBrushSize() {
        return brushSize;
    }

    /**
     * Picks the mask and transfer mode for the current texture mode: with blur, the texture brush
     * uses DST_OVER and the clearing brush MULTIPLY; without blur, they use DST_ATOP and MULTIPLY.
     * The texture brush gets opaque white so the paint alpha does not hide the shader, and the
     * clearing brush gets transparent white.
     */
    public void setBlurMode(int blurMode) {
        this.blurMode = blurMode;

        if (this.blurMode == 1) {
            try {
                blurFilter = new BlurMaskFilter(strokePaint.getStrokeWidth() / 2, BlurMaskFilter.Blur.NORMAL);
                strokePaint.setMaskFilter(blurFilter);

                if (textureMode == 1) {
                    strokePaint.setXfermode(dstOverMode);
                    strokePaint.setColor(Color.WHITE);
                } else {
                    strokePaint.setXfermode(multiplyMode);
                    strokePaint.setColor(Color.WHITE & 0x00FFFFFF);
                }
            } catch (Exception e) {
            }
        } else {
            strokePaint.setMaskFilter(null);

            if (textureMode == 1) {
                strokePaint.setXfermode(dstAtopMode);
                strokePaint.setColor(Color.WHITE);
            } else {
                strokePaint.setXfermode(multiplyMode);
                strokePaint.setColor(Color.WHITE & 0x00FFFFFF);
            }
        }
    }

    public int getBlurMode() {
        return blurMode;
    }

    /**
     * Turning texture on builds a BitmapShader from sourceBitmap scaled to the bounds size, so the
     * brush paints the source pixel that lies under each point; turning it off removes the shader.
     * The mask, transfer mode and color are then set as in setBlurMode.
     */
    public void setTextureMode(int textureMode) {
        this.textureMode = textureMode;

        if (this.textureMode == 1) {
            try {
                // CLAMP repeats edge pixels beyond the scaled image; a failure is logged and the
                // paint keeps its previous shader.
                strokePaint.setShader(new BitmapShader(Bitmap.createScaledBitmap(sourceBitmap, (int) bounds.width(), (int) bounds.height(), true), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            } catch (Exception e) {
                LogHelper.logException(e);
            }

            if (blurMode == 1) {
                blurFilter = new BlurMaskFilter(strokePaint.getStrokeWidth() / 2, BlurMaskFilter.Blur.NORMAL);
                strokePaint.setMaskFilter(blurFilter);
                strokePaint.setXfermode(dstOverMode);
                strokePaint.setColor(Color.WHITE);
            } else {
                strokePaint.setMaskFilter(null);
                strokePaint.setXfermode(dstAtopMode);
                strokePaint.setColor(Color.WHITE);
            }
        } else {
            strokePaint.setShader(null);
            strokePaint.setXfermode(multiplyMode);

            if (blurMode == 1) {
                // Held at 1 or more because BlurMaskFilter rejects a radius of zero or less; a 1.5
                // px width gives 0.75, raised to 1.
                float blurRadius = strokePaint.getStrokeWidth() / 2;
                if (blurRadius < 1) {
                    blurRadius = 1;
                }

                blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
                strokePaint.setMaskFilter(blurFilter);
                strokePaint.setColor(Color.WHITE & 0x00FFFFFF);
            } else {
                strokePaint.setMaskFilter(null);
                strokePaint.setColor(Color.WHITE & 0x00FFFFFF);
            }
        }
    }

    public int getTextureMode() {
        return textureMode;
    }

    /**
     * Clears the color settings and their history, then all stroke edits.
     */
    public void resetAll() {
        clearAdjustHistory();
        resetEdits();
    }

    /**
     * Puts adjust back to neutral and empties its history; no bitmap changes.
     */
    public void clearAdjustHistory() {
        adjust.set(0.0f, 1.0f, 1.0f, 0.0f);
        if (adjustHistory != null) {
            adjustHistory.clear();
        }
    }

    /**
     * Discards all strokes: baseBitmap becomes a fresh copy of sourceBitmap, the brush returns to
     * no texture, no blur and size 50, and the preview is redrawn. Color settings are kept.
     */
    public void resetEdits() {
        baseBitmap.recycle();
        baseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Texture goes off first so the shader is cleared, and size is set last so no blur filter
        // is recreated, because blurMode is already 0 by then.
        setTextureMode(0);
        setBlurMode(0);
        setBrushSize(50);

        if (strokeHistory != null) {
            strokeHistory.clear();
        }

        renderPreview();
    }

    /**
     * Bakes the current color settings into a new sourceBitmap and makes it the new start point:
     * both working bitmaps copy it, adjust returns to neutral, and both histories are emptied.
     */
    public void resetToOriginal() {
        // Must come first, since it renders from editBitmap with the current adjust before either
        // is reset.
        applyColorAdjust();

        editBitmap.recycle();
        editBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        baseBitmap.recycle();
        baseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        adjust.set(0.0f, 1.0f, 1.0f, 0.0f);

        setTextureMode(0);
        setBlurMode(0);
        setBrushSize(50);

        if (strokeHistory != null) {
            strokeHistory.clear();
        }

        if (adjustHistory != null) {
            adjustHistory.clear();
        }

        renderPreview();
    }

    /**
     * Frees the working bitmaps, and frees sourceBitmap only when ownsSource is false, meaning
     * applyColorAdjust created it. Each bitmap is checked for null and earlier recycling, so
     * repeated calls do nothing more.
     */
    @Override
    public void recycle() {
        if (!ownsSource && sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
        }
        if (editBitmap != null && !editBitmap.isRecycled()) {
            editBitmap.recycle();
        }
    }

    @Override
    public boolean isFlipped() {
        return false;
    }

    @Override
    public int getType() {
        // 6 is the type code this layer reports through StickerItem.
        return 6;
    }

    // 最小宽度
    public static final int MIN_SIZE = AppContext.getContext().getResources()
            .getDimensionPixelSize(R.dimen.scale_smallest_size);
    // 最大宽度
    public static final float MAX_SCALE = Dimens.COLLAGE_SEGMENT_STROKE_WIDTH * 1.5f;
    /**
     * Half the side of each handle square. These constants are read from AppContext when the class
     * initializes, so the application context must exist before this class loads.
     */
    public static final int BUTTON_SIZE = AppContext.getContext().getResources()
            .getDimensionPixelSize(R.dimen.image_edit_operation_button_size);
    /**
     * A quarter dp in pixels; brushSize is multiplied by it to get the stroke width.
     */
    public static final float STROKE_UNIT = DimenUtils.dpToPx(AppContext.getContext(), 1.0f) * 0.25f;

    // 手柄 RectF（用于控制点检测）
    protected RectF bottomRightHandle = new RectF();
    protected RectF topLeftHandle = new RectF();
    protected RectF bottomLeftHandle = new RectF();
    protected RectF leftHandle = new RectF();
    protected RectF rightHandle = new RectF();
    protected RectF topHandle = new RectF();
    protected RectF bottomHandle = new RectF();

    /**
     * Selection state.
     */
    protected boolean selected = false;
    /**
     * Upper width limit used by scale; it starts at MAX_SCALE, which is 1.5 × the collage segment
     * stroke width.
     */
    protected float maxSize = MAX_SCALE;
    /**
     * Layer rectangle before rotation; the handle squares are derived from it.
     */
    protected RectF bounds = new RectF();
    /**
     * Copy of bounds returned by getBoundsRect. Constructors, setContent, scale and translate
     * update it; setRect, transformRect and the four edge-drag methods do not.
     */
    protected RectF displayBounds = new RectF();
    /**
     * Reused by getMatrix, so each call overwrites the matrix it returned before.
     */
    protected Matrix rotateMatrix = new Matrix();

    /**
     * Compute control-point buttons. Does NOT include a rotate button.
     */
    protected void updateHandles() {
        // Each handle is a square of side 2 × BUTTON_SIZE centered on a corner or edge midpoint of
        // the unrotated bounds; the top-right corner gets none. Example: right 300, bottom 400 and
        // BUTTON_SIZE 20 give a bottom-right handle of (280, 380, 320, 420).
        bottomRightHandle.left = bounds.right - BUTTON_SIZE;
        bottomRightHandle.top = bounds.bottom - BUTTON_SIZE;
        bottomRightHandle.right = bounds.right + BUTTON_SIZE;
        bottomRightHandle.bottom = bounds.bottom + BUTTON_SIZE;

        bottomLeftHandle.left = bounds.left - BUTTON_SIZE;
        bottomLeftHandle.top = bounds.bottom - BUTTON_SIZE;
        bottomLeftHandle.right = bounds.left + BUTTON_SIZE;
        bottomLeftHandle.bottom = bounds.bottom + BUTTON_SIZE;

        topLeftHandle.left = bounds.left - BUTTON_SIZE;
        topLeftHandle.top = bounds.top - BUTTON_SIZE;
        topLeftHandle.right = bounds.left + BUTTON_SIZE;
        topLeftHandle.bottom = bounds.top + BUTTON_SIZE;

        leftHandle.left = bounds.left - BUTTON_SIZE;
        leftHandle.top = (bounds.top + bounds.bottom) / 2 - BUTTON_SIZE;
        leftHandle.right = bounds.left + BUTTON_SIZE;
        leftHandle.bottom = (bounds.top + bounds.bottom) / 2 + BUTTON_SIZE;

        rightHandle.left = bounds.right - BUTTON_SIZE;
        rightHandle.top = (bounds.top + bounds.bottom) / 2 - BUTTON_SIZE;
        rightHandle.right = bounds.right + BUTTON_SIZE;
        rightHandle.bottom = (bounds.top + bounds.bottom) / 2 + BUTTON_SIZE;

        topHandle.left = (bounds.left + bounds.right) / 2 - BUTTON_SIZE;
        topHandle.top = bounds.top - BUTTON_SIZE;
        topHandle.right = (bounds.left + bounds.right) / 2 + BUTTON_SIZE;
        topHandle.bottom = bounds.top + BUTTON_SIZE;

        bottomHandle.left = (bounds.left + bounds.right) / 2 - BUTTON_SIZE;
        bottomHandle.top = bounds.bottom - BUTTON_SIZE;
        bottomHandle.right = (bounds.left + bounds.right) / 2 + BUTTON_SIZE;
        bottomHandle.bottom = bounds.bottom + BUTTON_SIZE;
    }

    @Override
    public RectF getBoundsRect() {
        return displayBounds;
    }

    /**
     * Swaps in a new image and keeps the layer's width and center. The old sourceBitmap is
     * recycled only if this class created it, and the new one is treated as external.
     */
    public void setContent(Bitmap newContent) {
        if (!ownsSource) {
            sourceBitmap.recycle();
        }

        ownsSource = true;

        // baseWidth stays and the aspect comes from the new bitmap; baseWidth 200 with a 400 × 300
        // bitmap gives baseHeight 150.
        baseHeight = (int) (1.0 * baseWidth / newContent.getWidth() * newContent.getHeight());
        sourceBitmap = newContent;
        baseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        editBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        float centerX = bounds.centerX();
        float centerY = bounds.centerY();

        float newWidth = bounds.width();
        // The current width stays and the height follows the new aspect; width 300 with baseWidth
        // 200 and baseHeight 150 gives height 225.
        float newHeight = bounds.width() / baseWidth * baseHeight;

        bounds.left = centerX - newWidth / 2;
        bounds.top = centerY - newHeight / 2;
        bounds.right = bounds.left + newWidth;
        bounds.bottom = bounds.top + newHeight;

        displayBounds.set(bounds);
        updateHandles();
    }

    /**
     * Draws editBitmap through a color matrix into a new bitmap of the bounds size and makes that
     * sourceBitmap, so the current hue, saturation, brightness and fade become part of the image
     * that strokes and resets start from. Any exception is swallowed.
     */
    public void applyColorAdjust() {
        // An external source is left alone and ownership flips; a source made by an earlier call
        // is recycled before it is replaced.
        if (ownsSource) {
            ownsSource = false;
        } else {
            sourceBitmap.recycle();
        }

        try {
            sourceBitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(sourceBitmap);

            // Hue turns colors by adjust.hue degrees about the red, green and blue axes in turn.
            ColorMatrix rotateMatrix = new ColorMatrix();
            rotateMatrix.setRotate(0, adjust.hue);
            ColorMatrix axisMatrix = new ColorMatrix();
            axisMatrix.setRotate(1, adjust.hue);
            rotateMatrix.postConcat(axisMatrix);
            axisMatrix.setRotate(2, adjust.hue);
            rotateMatrix.postConcat(axisMatrix);

            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(adjust.saturation);

            // Brightness scales red, green and blue; alpha is scaled by 1 - fade, so fade 0.25
            // keeps 75% opacity.
            ColorMatrix fadeMatrix = new ColorMatrix();
            fadeMatrix.setScale(adjust.brightness, adjust.brightness, adjust.brightness, 1.0f - adjust.fade);

            // Applied in order: hue, then saturation, then brightness and fade.
            ColorMatrix finalMatrix = new ColorMatrix();
            finalMatrix.postConcat(rotateMatrix);
            finalMatrix.postConcat(saturationMatrix);
            finalMatrix.postConcat(fadeMatrix);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            paint.setColorFilter(new ColorMatrixColorFilter(finalMatrix));

            canvas.drawBitmap(editBitmap, null, new Rect(0, 0, (int) bounds.width(), (int) bounds.height()), paint);
        } catch (Exception e) {

        }
    }

    public ColorAdjust getAdjust() {
        return adjust;
    }

    /**
     * Replaces the bitmap that getBitmap would return now: sourceBitmap while showOriginal is
     * true, editBitmap otherwise. The replaced bitmap is not recycled.
     */
    public void setShowOriginalContent(Bitmap bmp) {
        if (showOriginal) {
            sourceBitmap = bmp;
        } else {
            editBitmap = bmp;
        }
    }

    /**
     * Returns sourceBitmap unchanged while the original is shown; otherwise returns editBitmap,
     * mirrored when a flip is active.
     */
    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap;

        if (showOriginal) {
            bitmap = sourceBitmap;
        } else {
            bitmap = editBitmap;

            //doing the mirroring
            if (bitmap != null && (scaleX != 1 || scaleY != 1)) {
                Matrix m = new Matrix();
                m.postScale(scaleX, scaleY);
                // Makes a new bitmap on each call; editBitmap itself stays unmirrored.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
        }

        return bitmap;
    }

    /**
     * Half the current stroke width, which is also the blur radius the blur setters use.
     */
    public float getStrokeRadius() {
        return strokePaint.getStrokeWidth() / 2.0f;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public boolean isShowOriginal() {
        return showOriginal;
    }

    /**
     * Angles add up without wrapping, so rotation can pass 360.
     */
    @Override
    public void rotate(float angle) {
        rotation += angle;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    /**
     * Flips the sign of scaleX when horizontal is true, else of scaleY, and sets its size to zoom;
     * scaleX 1 with zoom 1 gives -1, and a second call gives 1 again.
     */
    @Override
    public void setAnimating(boolean horizontal, float zoom) {
        if (horizontal) {
            if (scaleX > 0.0f) {
                scaleX = -zoom;
            } else {
                scaleX = zoom;
            }

        } else {
            if (scaleY > 0.0f) {
                scaleY = -zoom;
            } else {
                scaleY = zoom;
            }
        }
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    // === StickerItem 接口实现 ===

    @Override
    public RectF getRect() {
        // Returns the live bounds object; scale and the edge-drag methods replace it, so a
        // reference taken earlier can stop tracking the layer.
        return bounds;
    }

    @Override
    public RectF getScaleRect() {
        // Each handle getter returns one square from updateHandles: top-left here, bottom-right
        // for delete, bottom-left for close, and left, top, right and bottom for content, border,
        // rotate and flip.
        return topLeftHandle;
    }

    @Override
    public RectF getDeleteRect() {
        return bottomRightHandle;
    }

    @Override
    public RectF getCloseRect() {
        return bottomLeftHandle;
    }

    @Override
    public void setVisible(boolean selected) {
        // Only stores the selection flag.
        this.selected = selected;
    }

    @Override
    public Matrix getMatrix() {
        // Rotation by -rotation degrees around the current bounds center.
        rotateMatrix.setRotate(-rotation, bounds.centerX(), bounds.centerY());
        return rotateMatrix;
    }

    /**
     * Scales bounds about its center and keeps the result only when the new width lies in
     * [MIN_SIZE, maxSize]; otherwise nothing changes. Example: width 200 at scale 1.5 gives 300,
     * kept if 300 ≤ maxSize.
     */
    @Override
    public void scale(float scale) {
        Matrix m = new Matrix();
        m.setScale(scale, scale, bounds.centerX(), bounds.centerY());
        RectF dst = new RectF();
        m.mapRect(dst, bounds);

        if (dst.width() >= MIN_SIZE && dst.width() <= maxSize) {
            // bounds becomes a new object here instead of being updated in place.
            bounds = dst;
            displayBounds.set(bounds);
            updateHandles();
        }
    }

    /**
     * Writes b, scaled about the current bounds center, into bounds in place; displayBounds is not
     * updated.
     */
    @Override
    public void transformRect(RectF b, float scale) {
        Matrix m = new Matrix();
        m.setScale(scale, scale, bounds.centerX(), bounds.centerY());
        m.mapRect(bounds, b);
        updateHandles();
    }

    /**
     * Moves bounds and every handle by the same delta instead of recomputing the handles.
     */
    @Override
    public void translate(float dx, float dy) {
        bounds.offset(dx, dy);
        bottomRightHandle.offset(dx, dy);
        topLeftHandle.offset(dx, dy);
        bottomLeftHandle.offset(dx, dy);
        leftHandle.offset(dx, dy);
        rightHandle.offset(dx, dy);
        topHandle.offset(dx, dy);
        bottomHandle.offset(dx, dy);

        displayBounds.set(bounds);
    }

    /**
     * Sets bounds to r shifted back by (dx, dy); r.left 100 with dx 10 gives 90.
     */
    @Override
    public void setRect(RectF r, float dx, float dy) {
        bounds.left = r.left - dx;
        bounds.right = r.right - dx;
        bounds.top = r.top - dy;
        bounds.bottom = r.bottom - dy;
        updateHandles();
    }

    /**
     * Treats a drag from (px1, py1) to (px2, py2) as a pinch about the layer center: scale is the
     * ratio of the two points' distances from the center, and rotation is the change in their
     * angle. Distances 100 then 150 give scale 1.5.
     */
    @Override
    public void rotateAndScale(float px1, float py1, float px2, float py2) {
        float cx = bounds.centerX();
        float cy = bounds.centerY();

        float dx1 = px1 - cx, dy1 = py1 - cy;
        float dx2 = px2 - cx, dy2 = py2 - cy;

        // If the first point sits on the center, the ratio is infinite or NaN, and scale rejects
        // it because the width check fails.
        float scale = (float) (Math.sqrt(dx2 * dx2 + dy2 * dy2) / Math.sqrt(dx1 * dx1 + dy1 * dy1));

        double angle1 = GeometryUtils.angleAt(cx, cy, px1, py1, cx + 1, cy);
        double angle2 = GeometryUtils.angleAt(cx, cy, px2, py2, cx + 1, cy);

        int q1 = GeometryUtils.quadrantOf(dx1, dy1);
        int q2 = GeometryUtils.quadrantOf(dx2, dy2);

        // angleAt measures from the ray toward (cx + 1, cy); negating it when quadrantOf returns 1
        // or 2 gives each angle a sign before the difference is taken.
        if (q2 == 1 || q2 == 2) angle2 = -angle2;
        if (q1 == 1 || q1 == 2) angle1 = -angle1;

        float rotate = (float) (angle2 - angle1);

        // scale can refuse the change while the rotation still applies.
        scale(scale);
        rotate(rotate);
    }

    /**
     * Drags the left edge of the rotated layer by dx along the direction of its top edge. The
     * corners are rotated into screen space, the left pair is moved, the box of the four points is
     * rotated back about its own center, and the new box becomes bounds if it is at least MIN_SIZE
     * wide.
     */
    @Override
    public void setAlpha(float dx) {
        float[] lt = {bounds.left, bounds.top};
        float[] rt = {bounds.right, bounds.top};
        float[] lb = {bounds.left, bounds.bottom};
        float[] rb = {bounds.right, bounds.bottom};
        float[] lt2 = new float[2], rt2 = new float[2], lb2 = new float[2], rb2 = new float[2];

        Matrix m = new Matrix();
        m.postRotate(getRotation(), bounds.centerX(), bounds.centerY());
        m.mapPoints(lt2, lt);
        m.mapPoints(rt2, rt);
        m.mapPoints(lb2, lb);
        m.mapPoints(rb2, rb);

        // y is negated so the segment's angle is measured with y pointing up.
        Segment l = new Segment(lt2[0], -lt2[1], rt2[0], -rt2[1]);
        double dy = 0;
        double dx1 = 0;
        // Axis-aligned edges need no trigonometry; at rotation 0 the move is purely horizontal, so
        // dx 20 on bounds 0..200 gives left 20 and width 180.
        if (l.isHorizontal()) {
            dx1 = dx;
        } else if (l.isVertical()) {
            dy = dx;
        } else {
            // Otherwise lineAngle's result is folded into 0 to 90 degrees for each quarter, and dx
            // is split into x and y parts by its cosine and sine; the signs in each quarter set
            // which way the left side moves along the edge.
            int q = GeometryUtils.quadrantOf(lt2[0] - rt2[0], lt2[1] - rt2[1]);
            double angle = GeometryUtils.lineAngle(l, q);
            if (angle < 90) {
                angle = Math.toRadians(angle);
                if (dx < 0) {
                    dx1 = -dx * Math.cos(angle);
                    dy = Math.sin(angle) * dx;
                } else {
                    dx1 = -dx * Math.cos(angle);
                    dy = Math.sin(angle) * dx;
                }
            } else if (angle < 180) {
                angle = Math.toRadians(180 - angle);
                if (dx < 0) {
                    dx1 = dx * Math.cos(angle);
                    dy = Math.sin(angle) * dx;
                } else {
                    dx1 = dx * Math.cos(angle);
                    dy = Math.sin(angle) * dx;
                }
            } else if (angle < 270) {
                angle = Math.toRadians(270 - angle);
                if (dx < 0) {
                    dx1 = dx * Math.sin(angle);
                    dy = Math.cos(angle) * -dx;
                } else {
                    dx1 = dx * Math.sin(angle);
                    dy = Math.cos(angle) * -dx;
                }
            } else {
                angle = Math.toRadians(360 - angle);
                if (dx < 0) {
                    dx1 = -dx * Math.cos(angle);
                    dy = Math.sin(angle) * -dx;
                } else {
                    dx1 = -dx * Math.cos(angle);
                    dy = Math.sin(angle) * -dx;
                }
            }
        }

        float[] l1 = new float[2], l2 = new float[2];
        l1[0] = lt2[0] + (float) dx1;
        l1[1] = lt2[1] + (float) dy;
        l2[0] = lb2[0] + (float) dx1;
        l2[1] = lb2[1] + (float) dy;

        // The rect from boundsOf for the moved quad supplies the pivot for rotating back; boundsOf
        // is then applied again to the rotated points to get the unrotated bounds.
        RectF r = GeometryUtils.boundsOf(l1, l2, rt2, rb2);

        m.reset();
        m.postRotate(-getRotation(), r.centerX(), r.centerY());

        m.mapPoints(l1);
        m.mapPoints(l2);
        m.mapPoints(rt2);
        m.mapPoints(rb2);

        r = GeometryUtils.boundsOf(l1, l2, rt2, rb2);
        if (r.width() >= MIN_SIZE) {
            bounds = new RectF(r);
            // Keeps left no greater than right.
            bounds.left = Math.min(bounds.left, bounds.right);
            updateHandles();
        }
    }

    /**
     * Same steps as setAlpha, but moves the right pair of corners by dx along the top edge; at
     * rotation 0, dx 20 on bounds 0..200 gives right 220.
     */
    @Override
    public void setRoundness(float dx) {
        float[] lt = {bounds.left, bounds.top};
        float[] rt = {bounds.right, bounds.top};
        float[] lb = {bounds.left, bounds.bottom};
        float[] rb = {bounds.right, bounds.bottom};
        float[] lt2 = new float[2], rt2 = new float[2], lb2 = new float[2], rb2 = new float[2];

        Matrix m = new Matrix();
        m.postRotate(getRotation(), bounds.centerX(), bounds.centerY());
        m.mapPoints(lt2, lt);
        m.mapPoints(rt2, rt);
        m.mapPoints(lb2, lb);
        m.mapPoints(rb2, rb);

        Segment l = new Segment(lt2[0], -lt2[1], rt2[0], -rt2[1]);
        double dy = 0;
        double dx1 = 0;
        if (l.isHorizontal()) {
            dx1 = dx;
        } else if (l.isVertical()) {
            dy = dx;
        } else {
            // The quadrant is measured from left to right here, the reverse of setAlpha, and the
            // signs in each quarter differ to match.
            int q = GeometryUtils.quadrantOf(rt2[0] - lt2[0], rt2[1] - lt2[1]);
            double angle = GeometryUtils.lineAngle(l, q);
            if (angle < 90) {
                angle = Math.toRadians(angle);
                if (dx < 0) {
                    dx1 = dx * Math.cos(angle);
                    dy = Math.sin(angle) * -dx;
                } else {
                    dx1 = dx * Math.cos(angle);
                    dy = Math.sin(angle) * -dx;
                }
            } else if (angle < 180) {
                angle = Math.toRadians(180 - angle);
                if (dx < 0) {
                    dx1 = -dx * Math.cos(angle);
                    dy = Math.sin(angle) * -dx;
                } else {
                    dx1 = -dx * Math.cos(angle);
                    dy = Math.sin(angle) * -dx;
                }
            } else if (angle < 270) {
                angle = Math.toRadians(270 - angle);
                if (dx < 0) {
                    dx1 = -dx * Math.sin(angle);
                    dy = Math.cos(angle) * dx;
                } else {
                    dx1 = -dx * Math.sin(angle);
                    dy = Math.cos(angle) * dx;
                }
            } else {
                angle = Math.toRadians(360 - angle);
                if (dx < 0) {
                    dx1 = dx * Math.cos(angle);
                    dy = Math.sin(angle) * dx;
                } else {
                    dx1 = dx * Math.cos(angle);
                    dy = Math.sin(angle) * dx;
                }
            }
        }

        float[] l1 = new float[2], l2 = new float[2];
        l1[0] = rt2[0] + (float) dx1;
        l1[1] = rt2[1] + (float) dy;
        l2[0] = rb2[0] + (float) dx1;
        l2[1] = rb2[1] + (float) dy;

        RectF r = GeometryUtils.boundsOf(lt2, lb2, l1, l2);

        m.reset();
        m.postRotate(-getRotation(), r.centerX(), r.centerY());

        m.mapPoints(lt2);
        m.mapPoints(lb2);
        m.mapPoints(l1);
        m.mapPoints(l2);

        r = GeometryUtils.boundsOf(lt2, lb2, l1, l2);
        if (r.width() >= MIN_SIZE) {
            bounds = new RectF(r);
            bounds.left = Math.min(bounds.left, bounds.right);
            updateHandles();
        }
    }

    /**
     * Moves the top pair of corners by dy along the direction of the left side, using the same
     * rotate, move, box and rotate-back steps as setAlpha. At rotation 0 the left side is
     * vertical, so dy 30 on top 0 gives top 30. Only the width is checked against MIN_SIZE.
     */
    @Override
    public void setSpacing(float dy) {
        float[] lt = {bounds.left, bounds.top};
        float[] rt = {bounds.right, bounds.top};
        float[] lb = {bounds.left, bounds.bottom};
        float[] rb = {bounds.right, bounds.bottom};
        float[] lt2 = new float[2], rt2 = new float[2], lb2 = new float[2], rb2 = new float[2];

        Matrix m = new Matrix();
        m.postRotate(getRotation(), bounds.centerX(), bounds.centerY());
        m.mapPoints(lt2, lt);
        m.mapPoints(rt2, rt);
        m.mapPoints(lb2, lb);
        m.mapPoints(rb2, rb);

        // This segment runs down the left side, from top-left to bottom-left.
        Segment l = new Segment(lt2[0], -lt2[1], lb2[0], -lb2[1]);
        double dy1 = 0;
        double dx1 = 0;
        if (l.isHorizontal()) {
            dx1 = dy;
        } else if (l.isVertical()) {
            dy1 = dy;
        } else {
            int q = GeometryUtils.quadrantOf(lt2[0] - lb2[0], lt2[1] - lb2[1]);
            double angle = GeometryUtils.lineAngle(l, q);
            if (angle < 90) {
                angle = Math.toRadians(angle);
                if (dy < 0) {
                    dx1 = -dy * Math.cos(angle);
                    dy1 = Math.sin(angle) * dy;
                } else {
                    dx1 = -dy * Math.cos(angle);
                    dy1 = Math.sin(angle) * dy;
                }
            } else if (angle < 180) {
                angle = Math.toRadians(180 - angle);
                if (dy < 0) {
                    dx1 = dy * Math.cos(angle);
                    dy1 = Math.sin(angle) * dy;
                } else {
                    dx1 = dy * Math.cos(angle);
                    dy1 = Math.sin(angle) * dy;
                }
            } else if (angle < 270) {
                angle = Math.toRadians(270 - angle);
                if (dy < 0) {
                    dx1 = dy * Math.sin(angle);
                    dy1 = Math.cos(angle) * -dy;
                } else {
                    dx1 = dy * Math.sin(angle);
                    dy1 = Math.cos(angle) * -dy;
                }
            } else {
                angle = Math.toRadians(360 - angle);
                if (dy < 0) {
                    dx1 = -dy * Math.cos(angle);
                    dy1 = Math.sin(angle) * -dy;
                } else {
                    dx1 = -dy * Math.cos(angle);
                    dy1 = Math.sin(angle) * -dy;
                }
            }
        }

        float[] l1 = new float[2], l2 = new float[2];
        l1[0] = lt2[0] + (float) dx1;
        l1[1] = lt2[1] + (float) dy1;
        l2[0] = rt2[0] + (float) dx1;
        l2[1] = rt2[1] + (float) dy1;

        RectF r = GeometryUtils.boundsOf(l1, lb2, l2, rb2);

        m.reset();
        m.postRotate(-getRotation(), r.centerX(), r.centerY());

        m.mapPoints(l1);
        m.mapPoints(lb2);
        m.mapPoints(l2);
        m.mapPoints(rb2);

        r = GeometryUtils.boundsOf(l1, lb2, l2, rb2);
        if (r.width() >= MIN_SIZE) {
            bounds = new RectF(r);
            bounds.left = Math.min(bounds.left, bounds.right);
            updateHandles();
        }
    }

    /**
     * Moves the bottom pair of corners by dy along the left side, with the segment running bottom
     * to top; at rotation 0, dy 30 on bottom 400 gives bottom 430. Only the width is checked
     * against MIN_SIZE.
     */
    @Override
    public void setLetterSpacing(float dy) {
        float[] lt = {bounds.left, bounds.top};
        float[] rt = {bounds.right, bounds.top};
        float[] lb = {bounds.left, bounds.bottom};
        float[] rb = {bounds.right, bounds.bottom};
        float[] lt2 = new float[2], rt2 = new float[2], lb2 = new float[2], rb2 = new float[2];

        Matrix m = new Matrix();
        m.postRotate(getRotation(), bounds.centerX(), bounds.centerY());
        m.mapPoints(lt2, lt);
        m.mapPoints(rt2, rt);
        m.mapPoints(lb2, lb);
        m.mapPoints(rb2, rb);

        Segment l = new Segment(lb2[0], -lb2[1], lt2[0], -lt2[1]);
        double dy1 = 0;
        double dx1 = 0;
        if (l.isHorizontal()) {
            dx1 = dy;
        } else if (l.isVertical()) {
            dy1 = dy;
        } else {
            int q = GeometryUtils.quadrantOf(lb2[0] - lt2[0], lb2[1] - lt2[1]);
            double angle = GeometryUtils.lineAngle(l, q);
            if (angle < 90) {
                angle = Math.toRadians(angle);
                if (dy < 0) {
                    dx1 = dy * Math.cos(angle);
                    dy1 = Math.sin(angle) * -dy;
                } else {
                    dx1 = dy * Math.cos(angle);
                    dy1 = Math.sin(angle) * -dy;
                }
            } else if (angle < 180) {
                angle = Math.toRadians(180 - angle);
                if (dy < 0) {
                    dx1 = -dy * Math.cos(angle);
                    dy1 = Math.sin(angle) * -dy;
                } else {
                    dx1 = -dy * Math.cos(angle);
                    dy1 = Math.sin(angle) * -dy;
                }
            } else if (angle < 270) {
                angle = Math.toRadians(270 - angle);
                if (dy < 0) {
                    dx1 = -dy * Math.sin(angle);
                    dy1 = Math.cos(angle) * dy;
                } else {
                    dx1 = -dy * Math.sin(angle);
                    dy1 = Math.cos(angle) * dy;
                }
            } else {
                angle = Math.toRadians(360 - angle);
                if (dy < 0) {
                    dx1 = dy * Math.cos(angle);
                    dy1 = Math.sin(angle) * dy;
                } else {
                    dx1 = dy * Math.cos(angle);
                    dy1 = Math.sin(angle) * dy;
                }
            }
        }

        float[] l1 = new float[2], l2 = new float[2];
        l1[0] = lb2[0] + (float) dx1;
        l1[1] = lb2[1] + (float) dy1;
        l2[0] = rb2[0] + (float) dx1;
        l2[1] = rb2[1] + (float) dy1;

        RectF r = GeometryUtils.boundsOf(lt2, l1, rt2, l2);

        m.reset();
        m.postRotate(-getRotation(), r.centerX(), r.centerY());

        m.mapPoints(lt2);
        m.mapPoints(l1);
        m.mapPoints(rt2);
        m.mapPoints(l2);

        r = GeometryUtils.boundsOf(lt2, l1, rt2, l2);
        if (r.width() >= MIN_SIZE) {
            bounds = new RectF(r);
            bounds.left = Math.min(bounds.left, bounds.right);
            updateHandles();
        }
    }

    @Override
    public RectF getContentRect() {
        return leftHandle;
    }

    @Override
    public RectF getBorderRect() {
        return topHandle;
    }

    @Override
    public RectF getRotateRect() {
        return rightHandle;
    }

    @Override
    public RectF getFlipRect() {
        return bottomHandle;
    }

    /**
     * Color settings read by applyColorAdjust; as an inner class, each instance belongs to an
     * ImageLayer.
     */
    public class ColorAdjust {
        //in degree
        public float hue;
        /**
         * Passed to ColorMatrix.setSaturation, where 0 gives gray and 1 leaves colors unchanged.
         */
        public float saturation;
        /**
         * Multiplies red, green and blue.
         */
        public float brightness;
        /**
         * Alpha is scaled by 1 - fade, so 1 makes the layer fully transparent.
         */
        public float fade;

        public ColorAdjust(float hue, float saturation, float brightness, float fade) {
            this.hue = hue;
            this.saturation = saturation;
            this.brightness = brightness;
            this.fade = fade;
        }

        /**
         * Used by saveAdjustState so later edits to adjust do not change saved entries.
         */
        public ColorAdjust(ColorAdjust other) {
            hue = other.hue;
            saturation = other.saturation;
            brightness = other.brightness;
            fade = other.fade;
        }

        /**
         * Copies into this instance instead of replacing it, so a reference obtained from
         * getAdjust sees the restored values.
         */
        public void copyFrom(ColorAdjust other) {
            hue = other.hue;
            saturation = other.saturation;
            brightness = other.brightness;
            fade = other.fade;
        }

        public void set(float hue, float saturation, float brightness, float fade) {
            this.hue = hue;
            this.saturation = saturation;
            this.brightness = brightness;
            this.fade = fade;
        }
    }
}
