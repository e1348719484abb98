/*
 * Lays out a photo and video collage as a RelativeLayout. A ShapeGroup template of polygons, given
 * in fractions of the content size, becomes one child cell per polygon, either a CollagePathView
 * or a CollageVideoView, placed inside a content rectangle fitted to the aspect ratio. A color,
 * bitmap or GIF background is painted behind the cells, and the whole collage can be rendered into
 * an output bitmap at a fixed size. Layout runs from onLayout through refreshLayout to
 * rebuildChildren on the first pass and to updateChildren afterwards, while setters for template,
 * ratio, spacing and rounding refill the existing cell paths and layout params. Touches go first
 * to onTouch, which runs a small state machine and then forwards events to a CollageTouchHandler
 * that calls the TouchListener methods back. Child i is the cell for template polygon i and for
 * entry i of the bitmap and bean lists, and the DragPointView is always added after the cells.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.absbase.utils.BuildUtils;
import com.syneno.bean.BitmapBean;
import com.syneno.db.bean.FilterMeta;
import com.syneno.function.collage.CollageTouchHandler;
import com.syneno.function.collage.layout.AspectRatio;
import com.syneno.function.collage.layout.EdgeHandle;
import com.syneno.function.collage.layout.PathBuilder;
import com.syneno.function.collage.layout.Point2;
import com.syneno.function.collage.layout.Polygon;
import com.syneno.function.collage.layout.ShapeGroup;
import com.syneno.function.collage.state.CollageState;
import com.syneno.function.view.MediaQueries;
import com.syneno.ui.view.TextureVideoView;
import com.syneno.utils.ViewRectUtils;
import com.syneno.shell.MediaInfo;
import com.syneno.shell.VideoConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Registers itself as its own OnTouchListener, as the TouchListener of its CollageTouchHandler and
 * as the frame listener of the background GIF, so raw touches, recognized gestures and GIF frames
 * all arrive at this one object and share the fields below.
 */
public class CollageRelativeLayout extends RelativeLayout implements View.OnTouchListener, CollageTouchHandler.TouchListener,
        GifDrawable.FrameListener {

    /**
     * Values compared with BitmapBean.type. A bean of any other type is built as a CollagePathView
     * and treated as a still image by the media and playback methods.
     */
    private static final int GIF_ITEM = 1;
    private static final int VIDEO_ITEM = 4;

    /**
     * Rounding value from before the current edit. resetProgressState sets it to -1, meaning
     * nothing recorded yet, and restoreProgress only applies it when it is not -1.
     */
    private int prevRoundProgress;

    /**
     * Called by swapBitmapBeans with the two list positions whose beans and bitmaps were
     * exchanged.
     */
    public interface BitmapExchangeListener {
        void onBitmapExchanged(int oldPos, int newPos);
    }

    /**
     * Receives true when a touch lands on a cell or a drag handle and false when the touch ends or
     * misses. Each swap-mode down calls it once per non-selected cell, so the last call decides
     * what the listener ends up with.
     */
    public interface OperationListener {
        void onTouchStateChanged(boolean touched);
    }

    private BitmapExchangeListener bitmapExchangeListener;

    private OperationListener operationListener;

    /**
     * Starts as ONE_TO_ONE in initView. Its getRatio() is width over height, as rebuildChildren
     * divides the width by it to get the content height.
     */
    private AspectRatio ratio;
    /**
     * Kept in step with bitmapBeans by index. In single-bitmap mode only entry 0 is read.
     */
    private ArrayList<Bitmap> sourceBitmaps;
    /**
     * Replaced by reference in setSourceBitmapBeans, so later set and swap calls write into the
     * caller's list.
     */
    private ArrayList<BitmapBean> bitmapBeans = new ArrayList<>();
    /**
     * When true, every cell reads index 0 of the bitmap and bean lists. Nothing in this class ever
     * sets it back to false.
     */
    private boolean singleBitmapMode = false;
    /**
     * Polygons of this group are edited in place by the edge-drag handling in onTouch, and
     * templet.getEdgeList(i) is looked up by child index throughout.
     */
    private ShapeGroup templet;

    /**
     * Corner rounding passed to PathBuilder. A change refills the paths of non-video cells only.
     */
    private int roundProgress = 0;
    /**
     * Spacing passed to PathBuilder. At 0, cells are sized from the pixel-snapped polygon bounds;
     * at any other value, from the bounds of the built path.
     */
    private int distanceProgress = 0;
    private int prevDistanceProgress = 0;
    private boolean progressNotSaved = true; //宫格编辑拿到上次设置的值，用于恢复线和圆角

    /**
     * Bounds of this view from ViewRectUtils. refreshLayout compares it with a freshly read rect
     * to skip work when nothing changed.
     */
    private RectF viewRect;
    /**
     * The largest rectangle of the current ratio centered in viewRect. Cell paths, regions and
     * touch points are all measured relative to its top-left corner.
     */
    private RectF contentRect;
    private int bgColor;
    private Bitmap bgBitmap;
    private FilterMeta backgroundBean;
    private FilterMeta prevBackgroundBean;
    /**
     * Chooses how onDraw and renderCollageBitmap paint the background: true fills with bgColor,
     * false fills white and then draws bgShaderPaint on top.
     */
    private boolean bgIsColor = true;
    private BitmapBean bgBitmapBean;
    /**
     * Animated copy of the background GIF. Its frames reach onFrame and become the on-screen
     * shader.
     */
    private GifDrawable bgGifDrawable;
    /**
     * Second decoder of the same GIF file. renderCollageBitmap seeks it to a given time for
     * export, so the animating bgGifDrawable is never seeked.
     */
    private GifDrawable gifFrameDrawable;

    private Paint bgShaderPaint;
    private Paint bgColorPaint;
    /**
     * Overlay covering contentRect that draws and hit-tests the edge handles. A new one is created
     * on every rebuildChildren.
     */
    private DragPointView dragPointView;
    /**
     * Handles at the current spacing, as drawn. Entry i here and entry i of unscaledDragPoints
     * describe the same edge.
     */
    private List<EdgeHandle> dragPoints;
    private List<EdgeHandle> unscaledDragPoints; //拖动会改变dragPoints，拖拽修改path是需要用原数据

    /**
     * Shared output bitmap, allocated on first render at the output size. rebuildChildren and
     * updateChildren set it to null so the next render allocates one at the new size.
     */
    private Bitmap collageBitmap;

    /**
     * Pixel-snapped cell rects in view coordinates, refilled by rebuildChildren, updateChildren
     * and updateChildRects.
     */
    private ArrayList<RectF> childRects;
    /**
     * The hosting Context cast in initView. Selection, drag, swap and save events are reported to
     * it.
     */
    private CollageController collageCallback;
    /**
     * 0 enables the editing gestures. 1 only makes onPanRotate move the other cells along when
     * shareOperation is set. Other values make the gesture callbacks do nothing.
     */
    private int mode = 0;
    private boolean shareOperation = false;
    /**
     * When true, onTouch hands events to RelativeLayout's default handling and refreshLayout
     * stores the new viewRect without laying out cells.
     */
    private boolean listMode = false;
    private boolean playbackEnabled = false; // the videos one after another, as the editor starts ("In order")
    private boolean soundEnabled = false;

    private TextureVideoView.MediaPlayerCallback mediaPlayerCallback;

    /**
     * Set by applyBackgroundBitmap, and by setBgColor for any color other than opaque white.
     */
    private boolean hasBgSet = false;
    /**
     * True until setBackgroundBean records prevBackgroundBean; clearPrevBackground sets it true
     * again.
     */
    private boolean prevBgNotSaved = true;

    private boolean templateHidden = false;

    /**
     * The other two constructors chain here, so initView runs once for every instance.
     */
    public CollageRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    public void setMediaPlayerCallback(TextureVideoView.MediaPlayerCallback mediaPlayerCallback) {
        this.mediaPlayerCallback = mediaPlayerCallback;
    }

    public CollageRelativeLayout(Context context) {
        this(context, null);
    }

    public CollageRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets up paints, rects, the default ratio and the touch handler before the first layout. The
     * cast of getContext() to CollageController throws ClassCastException at construction when the
     * hosting context does not implement it.
     */
    private void initView(AttributeSet attrs) {
        // ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the background.
        setWillNotDraw(false);
        context = getContext();
        collageCallback = (CollageController) getContext();

        ratio = AspectRatio.ONE_TO_ONE;
        viewRect = new RectF();
        contentRect = new RectF();
        childRects = new ArrayList<RectF>();

        bgShaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgShaderPaint.setStyle(Paint.Style.FILL);
        // Opaque white is the starting background color; setBgColor treats this same value as no
        // background set.
        bgColor = 0xFFFFFFFF;
        bgColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgColorPaint.setColor(bgColor);
        bgColorPaint.setStyle(Paint.Style.FILL);

        setOnTouchListener(this);

        // The handler turns the MotionEvents forwarded at the end of onTouch into the
        // TouchListener callbacks implemented below.
        touchHandler = new CollageTouchHandler(getContext(), this);
    }

    /**
     * False until the first refreshLayout has built the cells. Setters check it so that values
     * given before layout are only stored and then used by rebuildChildren.
     */
    private boolean laidOut = false;

    /**
     * Called from onLayout when the bounds change. It returns at once while isFilter is set, and
     * when already laid out with an unchanged viewRect.
     */
    private void refreshLayout() {
        if (isFilter) {
            return;
        }
        RectF newViewRect = ViewRectUtils.getViewRect(this);
        if (laidOut && viewRect.equals(newViewRect)) {
            return;
        }

        viewRect = newViewRect;

        // In list mode the new viewRect is kept, but no cells are built and laidOut stays false.
        if (isListMode()) {
            return;
        }

        // The first pass creates the cell views; later passes only recompute contentRect and move
        // and resize the existing cells.
        if (laidOut) {
            updateChildren();
        } else {
            rebuildChildren();
            laidOut = true;
        }
    }

    /**
     * Handles a bounds change: refreshLayout may add or resize cells, which then need measuring
     * and placing in the same layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Unchanged bounds need no rebuild, so the cell layout is left alone.
        if (changed) {
            refreshLayout();
            // the cells refreshLayout built or moved are measured and placed in this same pass
            measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            // A second layout places the cells at the margins refreshLayout just set.
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first layout contentRect is empty, so no background is drawn.
        if (laidOut) {
            if (bgIsColor) {
                canvas.drawRect(contentRect, bgColorPaint);
            } else {
                // White underneath the shader shows through transparent parts of a background
                // bitmap. This leaves bgColorPaint white, and setBgColor sets its color again when
                // returning to a color background.
                bgColorPaint.setColor(Color.WHITE);
                canvas.drawRect(contentRect, bgColorPaint);
                canvas.drawRect(contentRect, bgShaderPaint);
            }
        }
    }

    /**
     * When set, dispatchDraw draws this bitmap instead of the children, so changes to the cells do
     * not show until recycleDrawingCache clears it.
     */
    private Bitmap drawingCache;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A recycled cache cannot be drawn, so it falls back to drawing the children.
        if (drawingCache != null && !drawingCache.isRecycled()) {
            canvas.drawBitmap(drawingCache, 0, 0, null);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Captures the current look through the View drawing cache and invalidates so dispatchDraw
     * starts drawing from it. It does nothing while a live cache exists.
     */
    public void cacheDrawing() {
        if (drawingCache == null || drawingCache.isRecycled()) {
            buildDrawingCache();
            drawingCache = getDrawingCache();
            invalidate();
        }
    }

    /**
     * Destroys the view's drawing cache, recycles the bitmap and invalidates so the children are
     * drawn again.
     */
    public void recycleDrawingCache() {
        if (drawingCache != null && !drawingCache.isRecycled()) {
            destroyDrawingCache();
            drawingCache.recycle();
            drawingCache = null;
            invalidate();
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    /**
     * Ratios are compared by id, so passing one with the same id does nothing. Before layout the
     * ratio is only stored and rebuildChildren uses it.
     */
    public void setRatio(AspectRatio aspectRatio) {
        if (ratio.getId() != aspectRatio.getId()) {
            ratio = aspectRatio;

            if (laidOut) {
                updateChildren();
            }
        }
    }

    /**
     * Copies the bitmaps into sourceBitmaps and, once laid out, gives each cell its bitmap.
     * Precondition: outside single-bitmap mode the list needs an entry for every cell index.
     */
    public void setSourceBitmaps(ArrayList<Bitmap> bitmaps) {
        if (sourceBitmaps == null) {
            sourceBitmaps = new ArrayList<Bitmap>();
        }
        sourceBitmaps.clear();
        sourceBitmaps.addAll(bitmaps);
        // A one-element list switches on single-bitmap mode, and a longer list does not switch it
        // off.
        if (bitmaps.size() == 1) {
            singleBitmapMode = true;
        }

        // Before layout there are no cells; rebuildChildren hands the bitmaps out when it creates
        // them.
        if (laidOut) {
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                if (getChildAt(i) instanceof CollageItem) {
                    CollageItem item = (CollageItem) getChildAt(i);
                    if (singleBitmapMode) {
                        item.setSourceBitmap(sourceBitmaps.get(0));
                    } else {
                        item.setSourceBitmap(sourceBitmaps.get(i));
                    }
                }
            }
        }
    }

    /**
     * Runs even before layout, when there are no children and the loop does nothing;
     * rebuildChildren then reads the stored list.
     */
    public void setSourceBitmapBeans(ArrayList<BitmapBean> bitmapBeans) {
        this.bitmapBeans = bitmapBeans;
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem item = (CollageItem) getChildAt(i);
                // Cells past the end of the list get a null bean rather than failing. For example,
                // two beans and three cells leave the third cell without a bean.
                if (i >= this.bitmapBeans.size()) {
                    item.setBitmapBean(null);
                    continue;
                }
                item.setBitmapBean(this.bitmapBeans.get(i));
            }

        }
    }

    /**
     * Wraps one bitmap in a new one-element list, so single-bitmap mode is always set and every
     * cell receives the same bitmap.
     */
    public void setSourceBitmaps(Bitmap b) {
        sourceBitmaps = new ArrayList<Bitmap>(1);
        sourceBitmaps.add(b);
        if (sourceBitmaps.size() == 1) {
            singleBitmapMode = true;
        }

        if (laidOut) {
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                if (getChildAt(i) instanceof CollageItem) {
                    CollageItem item = (CollageItem) getChildAt(i);
                    if (singleBitmapMode) {
                        item.setSourceBitmap(sourceBitmaps.get(0));
                    } else {
                        item.setSourceBitmap(sourceBitmaps.get(i));
                    }
                }
            }
        }
    }


    public void setIsSingeleBitmapMode(boolean isSingeleBitmapMode) {
        singleBitmapMode = true;
    }

    /**
     * Template in use before the first setTemplet since the last clearPrevTemplet, which
     * restorePrevTemplet can go back to.
     */
    private ShapeGroup prevTemplet;

    /**
     * A null template is ignored. With the same polygon count the existing cells keep their views
     * and bitmaps and only get new rects and paths; a different count, or single-bitmap mode,
     * rebuilds every cell.
     */
    public void setTemplet(ShapeGroup templet) {
        if (templet == null) return;
        // Stays false when there was no template yet, which forces a full rebuild.
        boolean sameNumber = this.templet != null && templet.getCount() == this.templet.getCount();
        // Only the first change is recorded, so several template changes in a row still restore to
        // the template from before all of them.
        if (prevTemplet == null) {
            prevTemplet = this.templet;
        }
        this.templet = templet.copy();
        if (laidOut) {
            if (sameNumber) {
                if (singleBitmapMode) {
                    rebuildChildren();
                } else {
                    updateChildRects();
                }
            } else {
                rebuildChildren();
            }
        }
    }

    /**
     * Because prevTemplet is not null while setTemplet runs here, setTemplet leaves it unchanged;
     * clearPrevTemplet then drops it.
     */
    public void restorePrevTemplet() {
        if (prevTemplet != null) {
            setTemplet(prevTemplet);
        }
        clearPrevTemplet();

    }

    public void clearPrevTemplet() {
        prevTemplet = null;
    }

    /**
     * Returns 0 when no template has been set.
     */
    public int getTempletNumber() {
        return templet != null ? templet.getCount() : 0;
    }

    /**
     * progressNotSaved is shared with setRoundProgress. Each of the two records its own previous
     * value on its first change after resetProgressState, while that value is still -1.
     */
    public void setDistanceProgress(int progress) {
        // For example, after resetProgressState with distance at 10, a change to 20 records 10,
        // and a further change to 30 leaves it at 10.
        if (progressNotSaved || prevDistanceProgress == -1) {
            prevDistanceProgress = distanceProgress;
            progressNotSaved = false;
        }

        distanceProgress = progress;
        if (laidOut) {
            // A spacing change alters each cell's bounds, so refreshChildPaths redoes the layout
            // params as well as the paths.
            refreshChildPaths();
        }
    }

    /**
     * Records the previous rounding on the first change of an edit in the same way as
     * setDistanceProgress.
     */
    public void setRoundProgress(int progress) {
        if (progressNotSaved || prevRoundProgress == -1) {
            prevRoundProgress = roundProgress;
            progressNotSaved = false;
        }

        roundProgress = progress;
        if (laidOut) {
            // Only non-video cells get the new corner rounding; video cells keep the path they
            // had.
            updateNonVideoPaths();
        }
    }

    /**
     * Puts back the values recorded before this edit and then starts a new edit. For example,
     * rounding 5 changed to 12 and 18 is set back to 5. Either value is skipped when it was never
     * recorded (still -1).
     */
    public void restoreProgress() {
        if (prevRoundProgress != -1) {
            setRoundProgress(prevRoundProgress);
        }

        if (prevDistanceProgress != -1) {
            setDistanceProgress(prevDistanceProgress);
        }
        resetProgressState();
    }

    /**
     * Marks the start of an edit: both previous values become -1 and the next change of each is
     * recorded.
     */
    public void resetProgressState() {
        prevRoundProgress = -1;
        prevDistanceProgress = -1;
        progressNotSaved = true;
    }

    public int getRoundProgress() {
        return roundProgress;
    }

    public int getDistanceProgress() {
        return distanceProgress;
    }

    public int getPrevRoundProgress() {
        return prevRoundProgress;
    }

    public int getPrevDistanceProgress() {
        return prevDistanceProgress;
    }

    /**
     * Turns a float rect into a whole-pixel rect that covers it: left and top are truncated and
     * one pixel is added when the rounded-up size does not reach the old right or bottom. For
     * example, left 10.6 and right 40.2 give width ceil(29.6) = 30; 10 + 30 = 40 is less than
     * 40.2, so the width becomes 31 and the rect runs from 10 to 41.
     */
    private void snapRectToPixels(RectF rectF) {
        int contentWidth = (int) Math.ceil(rectF.width());
        int contentHeight = (int) Math.ceil(rectF.height());

        int l = (int) rectF.left;
        int t = (int) rectF.top;

        int w = contentWidth + l < rectF.right ? contentWidth + 1 : contentWidth;
        int h = contentHeight + t < rectF.bottom ? contentHeight + 1 : contentHeight;

        rectF.set(l, t, w + l, h + t);
    }

    /**
     * Throws away all children and builds one cell per template polygon, gives each its bitmap and
     * bean, reapplies the playback state and adds a new DragPointView on top.
     */
    public void rebuildChildren() {
        if (templet == null) return;

        childRects.clear();
        // Dropping the output bitmap makes the next render allocate one at the current output
        // size.
        collageBitmap = null;
        removeAllViews();

        int cont = templet.getCount();

        // Fits the ratio into viewRect. For a 1080x1920 view at ratio 1, 1080 / 1 = 1080 fits
        // within 1920, so content runs from top (1920 - 1080) / 2 = 420 to 1500 at full width; a
        // view too short for the full width is centered horizontally instead.
        float viewRatio = ratio.getRatio();
        if (viewRect.width() / viewRatio <= viewRect.height()) {
            contentRect.left = 0;
            contentRect.top = (viewRect.height() - viewRect.width() / viewRatio) / 2;
            contentRect.right = viewRect.width();
            contentRect.bottom = contentRect.top + viewRect.width() / viewRatio;
        } else {
            contentRect.left = (viewRect.width() - viewRect.height() * viewRatio) / 2;
            contentRect.top = 0;
            contentRect.right = contentRect.left + viewRect.height() * viewRatio;
            contentRect.bottom = viewRect.height();
        }

        for (int i = 0; i < cont; i++) {
            Polygon collage = templet.getTemplate(i);
            CollageState edgeList = templet.getEdgeList(i);
            // Polygon bounds are fractions of the content size. A bound left of 0.5 in 1080-wide
            // content starting at 0 gives a left edge at 540.
            RectF baseRect = collage.getBounds();

            float left = contentRect.left + baseRect.left * contentRect.width();
            float top = contentRect.top + baseRect.top * contentRect.height();
            float right = contentRect.left + baseRect.right * contentRect.width();
            float bottom = contentRect.top + baseRect.bottom * contentRect.height();

            // Snapping makes the cell's margins and size whole pixels without shrinking it below
            // the polygon's bounds.
            RectF itemRect = new RectF(left, top, right, bottom);
            snapRectToPixels(itemRect);
            childRects.add(itemRect);

            // With no spacing the cell is exactly the snapped polygon bounds; with spacing the
            // path shrinks inside those bounds, so the view is sized to the path instead.
            if (distanceProgress == 0) {
                // Paths are built in content coordinates from the content width and height,
                // without the contentRect offset.
                Path path = PathBuilder.buildPath(collage, contentRect.width(),
                        contentRect.height(), roundProgress, distanceProgress);
                RectF pathRect = new RectF(itemRect);

                //view刚好是pathRect的大小
                int w = (int) pathRect.width();
                int h = (int) pathRect.height();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                params.topMargin = (int) pathRect.top;
                params.leftMargin = (int) pathRect.left;

                BitmapBean bitmapBean = null;
                // In single-bitmap mode every cell shares bean 0; otherwise bean i is read, so the
                // list needs an entry for every polygon.
                if (bitmapBeans != null && bitmapBeans.size() > 0) {
                    bitmapBean = singleBitmapMode ? bitmapBeans.get(0) : bitmapBeans.get(i);
                }

                CollageItem child;
                // Only video beans get a video cell, which receives the file path, the current
                // sound setting and the playback callback with its index.
                if (bitmapBean != null && bitmapBean.type == VIDEO_ITEM) {
                    CollageVideoView videoItem = new CollageVideoView(getContext(), itemRect, path, pathRect, contentRect, collage, edgeList);
                    videoItem.setVideoPath(bitmapBean.path);
                    videoItem.setSoundEnabled(soundEnabled);
                    videoItem.setPlaybackCallback(mediaPlayerCallback, i);
                    child = videoItem;
                } else {
                    child = new CollagePathView(getContext(), itemRect, path, pathRect, contentRect, collage, edgeList);
                    ((CollagePathView) child).setPlaybackCallback(mediaPlayerCallback, i);
                }

                if (sourceBitmaps != null && sourceBitmaps.size() > 0) {
                    if (singleBitmapMode) {
                        child.setSourceBitmap(sourceBitmaps.get(0));
                    } else {
                        child.setSourceBitmap(sourceBitmaps.get(i));
                    }
                }
                // Cells are added in template order, so getChildAt(i) is the cell for polygon i in
                // every later loop.
                addView((View) child, params);
            } else {
                // With spacing, the path is built first because its bounds decide the cell's size.
                Path path = PathBuilder.buildPath(collage, contentRect.width(),
                        contentRect.height(), roundProgress, distanceProgress);

                RectF pathRect = new RectF();
                path.computeBounds(pathRect, false);

                // The path bounds are in content coordinates; shifting by the content origin gives
                // view coordinates for the margins.
                RectF itemBound = new RectF(pathRect);
                itemBound.offset(contentRect.left, contentRect.top);//移动坐标系

                // Same covering snap as snapRectToPixels, done inline so the margins use the
                // truncated left and top.
                int w = (int) Math.ceil(itemBound.width());
                int h = (int) Math.ceil(itemBound.height());

                int l = (int) itemBound.left;
                int t = (int) itemBound.top;

                w = w + l < itemBound.right ? w + 1 : w;
                h = h + t < itemBound.bottom ? h + 1 : h;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                params.topMargin = t;
                params.leftMargin = l;

                itemBound.set(l, t, w + l, h + t);

                BitmapBean bitmapBean = null;
                if (bitmapBeans != null && bitmapBeans.size() > 0) {
                    bitmapBean = singleBitmapMode ? bitmapBeans.get(0) : bitmapBeans.get(i);
                }

                CollageItem child;
                if (bitmapBean != null && bitmapBean.type == VIDEO_ITEM) {
                    // The unsnapped-path cell still receives the snapped polygon rect as its first
                    // argument and the snapped path bounds as the draw bounds.
                    CollageVideoView videoItem = new CollageVideoView(getContext(), itemRect, path, itemBound, contentRect, collage, edgeList);
                    videoItem.setVideoPath(bitmapBean.path);
                    videoItem.setSoundEnabled(soundEnabled);
                    videoItem.setPlaybackCallback(mediaPlayerCallback, i);
                    child = videoItem;
                } else {
                    child = new CollagePathView(getContext(), itemRect, path, itemBound, contentRect, collage, edgeList);
                    ((CollagePathView) child).setPlaybackCallback(mediaPlayerCallback, i);
                }
                if (sourceBitmaps != null && sourceBitmaps.size() > 0) {
                    if (singleBitmapMode) {
                        child.setSourceBitmap(sourceBitmaps.get(0));
                    } else {
                        child.setSourceBitmap(sourceBitmaps.get(i));
                    }
                }
                addView((View) child, params);
            }
        }

        // Beans are set in a second pass over the first cont children, before the DragPointView is
        // added, so each index is a cell.
        for (int i = 0; i < cont; i++) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem child = (CollageItem) getChildAt(i);
                BitmapBean bitmapBean = null;
                if (bitmapBeans != null && bitmapBeans.size() > 0) {
                    bitmapBean = singleBitmapMode ? bitmapBeans.get(0) : bitmapBeans.get(i);
                }
                child.setBitmapBean(bitmapBean);
            }
        }

        // Reapplies the current playback flag to the new cells. setPlaybackEnabled pauses only
        // when the flag changes and acts on the cells 100 ms later.
        setPlaybackEnabled(playbackEnabled);

        // Sized and placed like contentRect and added last, so it draws above the cells and its
        // handle coordinates match the content coordinates used in onTouch.
        dragPointView = new DragPointView(getContext());

        int w = (int) contentRect.width();
        int h = (int) contentRect.height();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.topMargin = (int) contentRect.top;
        params.leftMargin = (int) contentRect.left;

        addView(dragPointView, params);
    }

    /**
     * Recomputes contentRect from viewRect and the ratio and moves and resizes the existing cells
     * in place, keeping their bitmaps. Precondition: the first templet.getCount() children are the
     * cells, in template order.
     */
    public void updateChildren() {
        if (templet == null) return;

        // A child at index i that is not a cell is skipped without adding a rect, so childRects
        // can end up shorter than the template.
        childRects.clear();
        int cont = templet.getCount();
        collageBitmap = null;

        float viewRatio = ratio.getRatio();
        if (viewRect.width() / viewRatio <= viewRect.height()) {
            contentRect.left = 0;
            contentRect.top = (viewRect.height() - viewRect.width() / viewRatio) / 2;
            contentRect.right = viewRect.width();
            contentRect.bottom = contentRect.top + viewRect.width() / viewRatio;
        } else {
            contentRect.left = (viewRect.width() - viewRect.height() * viewRatio) / 2;
            contentRect.top = 0;
            contentRect.right = contentRect.left + viewRect.height() * viewRatio;
            contentRect.bottom = viewRect.height();
        }

        // Each cell gets the same geometry rebuildChildren would give it, but written into its
        // existing layout params.
        for (int i = 0; i < cont; i++) {
            if (getChildAt(i) instanceof CollageItem) {
                Polygon collage = templet.getTemplate(i);
                CollageState edgeList = templet.getEdgeList(i);
                RectF baseRect = collage.getBounds();

                float left = contentRect.left + baseRect.left * contentRect.width();
                float top = contentRect.top + baseRect.top * contentRect.height();
                float right = contentRect.left + baseRect.right * contentRect.width();
                float bottom = contentRect.top + baseRect.bottom * contentRect.height();

                RectF itemRect = new RectF(left, top, right, bottom);
                snapRectToPixels(itemRect);
                childRects.add(itemRect);

                CollageItem child = (CollageItem) getChildAt(i);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) child).getLayoutParams();
                if (distanceProgress == 0) {
                    // fillPath refills the cell's existing Path object, so the cell keeps the same
                    // Path instance.
                    PathBuilder.fillPath(child.getPath(), collage, contentRect.width(),
                            contentRect.height(), roundProgress, distanceProgress);

                    RectF pathRect = new RectF(itemRect);
                    //view刚好是pathRect的大小
                    params.width = (int) pathRect.width();
                    params.height = (int) pathRect.height();
                    params.topMargin = (int) pathRect.top;
                    params.leftMargin = (int) pathRect.left;

                    // applyLayout runs before setLayoutParams so the cell has its new rects when
                    // the layout it triggers happens.
                    child.applyLayout(itemRect, child.getPath(), pathRect, contentRect, collage, edgeList);
                    ((View) child).setLayoutParams(params);
                } else {
                    // With spacing, the path is refilled first because its bounds decide the new
                    // size.
                    PathBuilder.fillPath(child.getPath(), collage, contentRect.width(),
                            contentRect.height(), roundProgress, distanceProgress);

                    RectF pathRect = new RectF();
                    child.getPath().computeBounds(pathRect, false);

                    RectF itemBound = new RectF(pathRect);
                    itemBound.offset(contentRect.left, contentRect.top);
                    int w = (int) Math.ceil(itemBound.width());
                    int h = (int) Math.ceil(itemBound.height());

                    int l = (int) itemBound.left;
                    int t = (int) itemBound.top;

                    w = w + l < itemBound.right ? w + 1 : w;
                    h = h + t < itemBound.bottom ? h + 1 : h;

                    params.width = w;
                    params.height = h;
                    params.topMargin = t;
                    params.leftMargin = l;
                    itemBound.set(l, t, w + l, h + t);

                    child.applyLayout(itemRect, child.getPath(), itemBound, contentRect, collage, edgeList);

                    ((View) child).setLayoutParams(params);
                }
            }
        }

        // Keeps the handle overlay exactly over the new content rect.
        if (dragPointView != null) {
            int w = (int) contentRect.width();
            int h = (int) contentRect.height();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.topMargin = (int) contentRect.top;
            params.leftMargin = (int) contentRect.left;

            dragPointView.setLayoutParams(params);
        }

        // Redraws the background in the new contentRect.
        invalidate();
    }

    /**
     * Reapplies spacing and rounding to every cell after a spacing change, using each cell's own
     * polygon and default rect instead of the template bounds, and reset()s each cell afterwards.
     * The edge list is looked up by child index, so cells must still be in template order.
     */
    public void refreshChildPaths() {
        // With zero spacing the cell's default rect is its layout; the path is refilled only after
        // initLayout.
        if (distanceProgress == 0) {
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                if (getChildAt(i) instanceof CollageItem) {
                    CollageItem child = (CollageItem) getChildAt(i);

                    // A copy, so later changes to pathRect do not touch the rect the cell
                    // returned.
                    RectF pathRect = new RectF(child.getDefaultRect());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) child).getLayoutParams();
                    params.width = (int) pathRect.width();
                    params.height = (int) pathRect.height();
                    params.topMargin = (int) pathRect.top;
                    params.leftMargin = (int) pathRect.left;

                    child.setBounds(pathRect, contentRect);

                    Polygon pCollage = child.getCollage();
                    CollageState pEdgeList = templet.getEdgeList(i);
                    child.initLayout(pathRect, child.getPath(), new RectF(pathRect), contentRect, pCollage, pEdgeList);

                    ((View) child).setLayoutParams(params);
                    PathBuilder.fillPath(child.getPath(), pCollage, contentRect.width(),
                            contentRect.height(), roundProgress, distanceProgress);
                    child.setPath(child.getPath());
                    child.reset();
                }
            }
        } else {
            // With spacing, the path is filled first, because the cell's new bounds are computed
            // from it.
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                if (getChildAt(i) instanceof CollageItem) {
                    CollageItem child = (CollageItem) getChildAt(i);

                    Polygon pCollage = child.getCollage();
                    PathBuilder.fillPath(child.getPath(), pCollage, contentRect.width(),
                            contentRect.height(), roundProgress, distanceProgress);
                    child.setPath(child.getPath());

                    RectF pathRect = new RectF();
                    child.getPath().computeBounds(pathRect, false);

                    RectF itemBound = new RectF(pathRect);
                    itemBound.offset(contentRect.left, contentRect.top);
                    int w = (int) Math.ceil(itemBound.width());
                    int h = (int) Math.ceil(itemBound.height());

                    int l = (int) itemBound.left;
                    int t = (int) itemBound.top;

                    w = w + l < itemBound.right ? w + 1 : w;
                    h = h + t < itemBound.bottom ? h + 1 : h;

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) child).getLayoutParams();
                    params.width = w;
                    params.height = h;
                    params.topMargin = t;
                    params.leftMargin = l;

                    itemBound.set(l, t, w + l, h + t);
                    child.setBounds(itemBound, contentRect);

                    // initLayout gets the snapped path bounds both as the item rect and, copied,
                    // as the path rect.
                    CollageState pEdgeList = templet.getEdgeList(i);
                    child.initLayout(itemBound, child.getPath(), new RectF(itemBound), contentRect, pCollage, pEdgeList);

                    ((View) child).setLayoutParams(params);
                    child.reset();
                }
            }
        }
    }


    /**
     * Run on every move of an edge drag. Unlike refreshChildPaths it reads the bounds of each
     * cell's polygon, which the drag has just changed, so cells grow and shrink with the dragged
     * edge.
     */
    public void relayoutChildren() {
        // With zero spacing the new size comes from the polygon bounds, snapped as in
        // rebuildChildren.
        if (distanceProgress == 0) {
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                if (getChildAt(i) instanceof CollageItem) {
                    CollageItem child = (CollageItem) getChildAt(i);

                    Polygon pCollage = child.getCollage();
                    RectF baseRect = pCollage.getBounds();

                    float left = contentRect.left + baseRect.left * contentRect.width();
                    float top = contentRect.top + baseRect.top * contentRect.height();
                    float right = contentRect.left + baseRect.right * contentRect.width();
                    float bottom = contentRect.top + baseRect.bottom * contentRect.height();

                    RectF pathRect = new RectF(left, top, right, bottom);
                    // Snapping keeps neighbouring cells on whole pixels while an edge moves.
                    snapRectToPixels(pathRect);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) child).getLayoutParams();
                    params.width = (int) pathRect.width();
                    params.height = (int) pathRect.height();
                    params.topMargin = (int) pathRect.top;
                    params.leftMargin = (int) pathRect.left;

                    child.setBounds(pathRect, contentRect);

                    CollageState pEdgeList = templet.getEdgeList(i);
                    child.initLayout(pathRect, child.getPath(), new RectF(pathRect), contentRect, pCollage, pEdgeList);

                    ((View) child).setLayoutParams(params);

                    PathBuilder.fillPath(child.getPath(), pCollage, contentRect.width(),
                            contentRect.height(), roundProgress, distanceProgress);

                    child.setPath(child.getPath());
                    child.reset();
                }
            }
        } else {
            // With spacing, the path is built first and its bounds become the cell's new size, as
            // in refreshChildPaths.
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                if (getChildAt(i) instanceof CollageItem) {
                    CollageItem child = (CollageItem) getChildAt(i);

                    Polygon pCollage = child.getCollage();
                    PathBuilder.fillPath(child.getPath(), pCollage, contentRect.width(),
                            contentRect.height(), roundProgress, distanceProgress);
                    child.setPath(child.getPath());

                    RectF pathRect = new RectF();
                    child.getPath().computeBounds(pathRect, false);

                    RectF itemBound = new RectF(pathRect);
                    itemBound.offset(contentRect.left, contentRect.top);
                    int w = (int) Math.ceil(itemBound.width());
                    int h = (int) Math.ceil(itemBound.height());

                    int l = (int) itemBound.left;
                    int t = (int) itemBound.top;

                    w = w + l < itemBound.right ? w + 1 : w;
                    h = h + t < itemBound.bottom ? h + 1 : h;

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) child).getLayoutParams();
                    params.width = w;
                    params.height = h;
                    params.topMargin = t;
                    params.leftMargin = l;

                    itemBound.set(l, t, w + l, h + t);
                    child.setBounds(itemBound, contentRect);

                    CollageState pEdgeList = templet.getEdgeList(i);
                    child.initLayout(itemBound, child.getPath(), new RectF(itemBound), contentRect, pCollage, pEdgeList);

                    ((View) child).setLayoutParams(params);
                    child.reset();
                }
            }
        }
    }

    /**
     * Calls commit() on every cell, in child order.
     */
    public void resetChildStates() {
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem child = (CollageItem) getChildAt(i);
                child.commit();
            }
        }
    }

    /**
     * Moves the existing cells to the polygons of a new template with the same count. It uses the
     * current contentRect as it is, without recomputing it from viewRect and the ratio.
     */
    public void updateChildRects() {
        if (templet == null) return;

        childRects.clear();
        int cont = templet.getCount();

        // Same per-cell geometry as updateChildren, keeping each cell's view, bitmap and bean.
        for (int i = 0; i < cont; i++) {
            if (getChildAt(i) instanceof CollageItem) {
                Polygon collage = templet.getTemplate(i);
                CollageState edgeList = templet.getEdgeList(i);
                RectF baseRect = collage.getBounds();

                float left = contentRect.left + baseRect.left * contentRect.width();
                float top = contentRect.top + baseRect.top * contentRect.height();
                float right = contentRect.left + baseRect.right * contentRect.width();
                float bottom = contentRect.top + baseRect.bottom * contentRect.height();

                RectF itemRect = new RectF(left, top, right, bottom);

                snapRectToPixels(itemRect);
                childRects.add(itemRect);

                CollageItem child = (CollageItem) getChildAt(i);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) child).getLayoutParams();
                if (distanceProgress == 0) {
                    PathBuilder.fillPath(child.getPath(), collage, contentRect.width(),
                            contentRect.height(), roundProgress, distanceProgress);
                    RectF pathRect = new RectF(itemRect);

                    //view刚好是pathRect的大小
                    params.width = (int) pathRect.width();
                    params.height = (int) pathRect.height();
                    params.topMargin = (int) pathRect.top;
                    params.leftMargin = (int) pathRect.left;

                    child.applyLayout(itemRect, child.getPath(), pathRect, contentRect, collage, edgeList);
                    ((View) child).setLayoutParams(params);
                } else {
                    PathBuilder.fillPath(child.getPath(), collage, contentRect.width(),
                            contentRect.height(), roundProgress, distanceProgress);

                    RectF pathRect = new RectF();
                    child.getPath().computeBounds(pathRect, false);

                    RectF itemBound = new RectF(pathRect);
                    itemBound.offset(contentRect.left, contentRect.top);
                    int w = (int) Math.ceil(itemBound.width());
                    int h = (int) Math.ceil(itemBound.height());

                    int l = (int) itemBound.left;
                    int t = (int) itemBound.top;

                    w = w + l < itemBound.right ? w + 1 : w;
                    h = h + t < itemBound.bottom ? h + 1 : h;

                    params.width = w;
                    params.height = h;
                    params.topMargin = t;
                    params.leftMargin = l;
                    itemBound.set(l, t, w + l, h + t);

                    child.applyLayout(itemRect, child.getPath(), itemBound, contentRect, collage, edgeList);

                    ((View) child).setLayoutParams(params);
                }
            }
        }

        invalidate();
    }

    /**
     * Refills the paths of non-video cells with the current rounding and spacing and reset()s
     * them. Layout params are not touched, and video cells are skipped.
     */
    public void updateNonVideoPaths() {
        int cont = getChildCount();

        for (int i = 0; i < cont; i++) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem child = (CollageItem) getChildAt(i);
                if (!(child instanceof CollageVideoView)) {
                    PathBuilder.fillPath(child.getPath(), child.getCollage(), contentRect.width(),
                            contentRect.height(), roundProgress, distanceProgress);
                    child.setPath(child.getPath());
                    child.reset();
                }
            }
        }
    }

    /**
     * Uses a bitmap as the background through a repeating BitmapShader, or falls back to white
     * when the bitmap is null or recycled. It then stores the bean, recycles old GIF decoders and
     * restarts GIFs.
     */
    public void applyBackgroundBitmap(Bitmap b, BitmapBean bitmapBean, boolean isLs) {
        this.bgBitmap = b;
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            // The old shader is removed before the new one is built.
            bgShaderPaint.setShader(null);
            BitmapShader shader = new BitmapShader(bgBitmap,
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            // The cover scaling needs the view's size; before layout the bitmap is tiled at its
            // own size.
            if (isLs && getWidth() != 0 && getHeight() != 0) {
                // Scales so the bitmap covers the view and centers the overflow. A 540x720 bitmap
                // on a 1080x1080 view gets scale max(1.5, 2) = 2, becomes 1080x1440 and is shifted
                // up by dy = (1440 - 1080) / 2 = 180.
                float scale = (float) Math.max(getHeight() * 1.0 / bgBitmap.getHeight(),
                        getWidth() * 1.0 / bgBitmap.getWidth());
                float dx = (bgBitmap.getWidth() * scale - getWidth()) / 2;
                float dy = (bgBitmap.getHeight() * scale - getHeight()) / 2;

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                matrix.postTranslate(-dx, -dy);
                shader.setLocalMatrix(matrix);
            }
            bgShaderPaint.setShader(shader);
            bgIsColor = false;
        } else {
            releaseGifs();
            bgShaderPaint.setShader(null);
            bgColor = 0xFFFFFFFF;
            bgColorPaint.setColor(bgColor);
            bgIsColor = true;
        }

        // restartGifs decides from this bean whether the background is a GIF; null means it is
        // not.
        bgBitmapBean = bitmapBean;
        // Both fields are set to null only after the check on isRecycled(). restartGifs then
        // recreates them when bgBitmapBean is a GIF item.
        if (bgGifDrawable != null && !bgGifDrawable.isRecycled()) {
            bgGifDrawable.recycle();
            bgGifDrawable = null;
        }
        if (gifFrameDrawable != null && !gifFrameDrawable.isRecycled()) {
            gifFrameDrawable.recycle();
            gifFrameDrawable = null;
        }

        // Also restarts the GIFs of the cells, not only the background.
        restartGifs();

        // Set even when the bitmap was unusable and white was applied.
        hasBgSet = true;
        invalidate();
    }

    /**
     * Stops the background GIF and every cell GIF. The frame listener is removed before stopping,
     * so no more onFrame calls replace the shader. The drawables are not recycled here.
     */
    public void releaseGifs() {
        if (bgGifDrawable != null) {
            bgGifDrawable.setFrameListener(null);
            bgGifDrawable.stop();
        }
        // Only CollagePathView children hold GIFs; other children are skipped.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view == null) {
                continue;
            }
            if (view instanceof CollagePathView) {
                ((CollagePathView) view).stopGif();
            }
        }
    }

    /**
     * Stops everything first so a GIF is never started twice, then opens two decoders of the
     * background GIF file and starts only the animated one, with this view as its frame listener.
     */
    public void restartGifs() {
        releaseGifs();

        if (bgBitmapBean != null && bgBitmapBean.type == GIF_ITEM) {
            try {
                // On IOException the error is printed and the background keeps the shader from the
                // bitmap passed to applyBackgroundBitmap.
                bgGifDrawable = new GifDrawable(bgBitmapBean.path);
                gifFrameDrawable = new GifDrawable(bgBitmapBean.path);
                bgGifDrawable.setFrameListener(this);
                bgGifDrawable.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Cell GIFs restart even when the background is not a GIF.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view == null) {
                continue;
            }
            if (view instanceof CollagePathView) {
                ((CollagePathView) view).startGif();
            }
        }
    }

    /**
     * Checks the background bean first, then each CollagePathView's bean, and returns on the first
     * GIF found.
     */
    public boolean hasGifBean() {
        boolean isBackgroundGif = (bgBitmapBean != null && bgBitmapBean.type == GIF_ITEM);
        if (isBackgroundGif) {
            return true;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view == null) {
                continue;
            }
            if (view instanceof CollagePathView) {
                if (((CollagePathView) view).getBitmapBean() != null &&
                        ((CollagePathView) view).getBitmapBean().type == GIF_ITEM) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return 没有gif时返回0
     */
    public int getGifDuration() {
        // Longest duration among the background GIF and the ready cell GIFs, doubled until it
        // reaches at least 1000 ms. For example, a longest GIF of 300 ms gives 300, 600, 1200.
        int duration = 0;
        if (hasGifBean()) {
            // A GIF background bean whose decoder failed to open counts as 0 here.
            duration = bgGifDrawable == null ? 0 : bgGifDrawable.getDuration();
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view == null || !(view instanceof CollagePathView)) {
                    continue;
                }
                // Cells whose GIF is not ready are left out of the maximum.
                if (((CollagePathView) view).isGifReady() &&
                        ((CollagePathView) view).getGifDuration() > duration) {
                    duration = ((CollagePathView) view).getGifDuration();
                }
            }

            // The loop is entered only for a positive duration; doubling 0 would never reach 1000.
            if (duration > 0) {
                while (duration < 1000) {
                    duration *= 2;
                }
            }
        }
        return duration;
    }

    /**
     * Each frame of the background GIF becomes a new repeating shader. No local matrix is set, so
     * the cover scaling from applyBackgroundBitmap does not apply to GIF frames.
     */
    @Override
    public void onFrame(Bitmap b) {
        BitmapShader driverShader = new BitmapShader(b,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        // The paint is replaced whole; onDraw picks up the new shader on the next draw.
        bgShaderPaint.setShader(driverShader);

        // postInvalidate may be called from any thread, so a redraw is scheduled wherever the
        // frame callback runs.
        postInvalidate();
    }

    /**
     * Loads the drawable from resources and routes it through setBgDrawable.
     */
    public void setBgResource(int resId) {
        this.setBgDrawable(getResources().getDrawable(resId));
    }

    /**
     * Bitmap drawables are used directly, color drawables become a color background, and anything
     * else is drawn once into a new ARGB bitmap at its intrinsic size. Precondition: such a
     * drawable needs a positive intrinsic width and height, since createBitmap rejects sizes of 0
     * or less.
     */
    public void setBgDrawable(final Drawable drawable) {
        // Stops GIFs before either branch replaces the background.
        releaseGifs();

        if (drawable instanceof BitmapDrawable) {
            applyBackgroundBitmap(((BitmapDrawable) drawable).getBitmap(), null, false);
        } else if (drawable instanceof ColorDrawable) {
            setBgColor(((ColorDrawable) drawable).getColor());
        } else {
            // Every background set this way is a still image, so its bean is null.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            applyBackgroundBitmap(bitmap, null, false);
        }
    }

    /**
     * Applies a background described by a FilterMeta and remembers the previous one for
     * restoreBackground.
     */
    public void setBackgroundBean(FilterMeta data) {
        // A null bean means no background: the bean is cleared and the background becomes opaque
        // white, without recording a previous value.
        if (data == null) {
            backgroundBean = null;
            setBgColor(0xFFFFFFFF);
        } else {
            // Only the first change since clearPrevBackground is recorded, so restore goes back to
            // the background from before that first change.
            if (prevBgNotSaved) {
                prevBackgroundBean = backgroundBean;
                prevBgNotSaved = false;
            }

            backgroundBean = data;
            // Sort order 3 takes the color from getRanking, and 4 decodes the file at the path
            // from getSummary. Any other value leaves the background as it was, although the bean is
            // still stored. A file that cannot be decoded yields null, which applyBackgroundBitmap
            // turns into white.
            if (backgroundBean.getSortOrder() == 3) {
                setBgColor(backgroundBean.getRanking());
            } else if (backgroundBean.getSortOrder() == 4) {
                Bitmap bgBitmap = BitmapFactory.decodeFile(backgroundBean.getSummary());
                applyBackgroundBitmap(bgBitmap, null, true);
            }
        }
    }

    /**
     * Reapplies the recorded background if one was recorded; a recorded null becomes white through
     * the null branch of setBackgroundBean.
     */
    public void restoreBackground() {
        if (!prevBgNotSaved) {
            setBackgroundBean(prevBackgroundBean);
        }
        // Clearing afterwards lets the next setBackgroundBean record again.
        clearPrevBackground();
    }

    /**
     * Discards the recorded background and lets the next change be recorded.
     */
    public void clearPrevBackground() {
        prevBackgroundBean = null;
        prevBgNotSaved = true;
    }

    /**
     * Switches to a plain color background: GIFs stop, the background bean is dropped and both GIF
     * decoders are recycled and released before the color is applied.
     */
    public void setBgColor(int color) {
        releaseGifs();
        // With a null bean, a later restartGifs does not recreate the background GIF.
        bgBitmapBean = null;
        if (bgGifDrawable != null && !bgGifDrawable.isRecycled()) {
            bgGifDrawable.recycle();
        }
        bgGifDrawable = null;
        if (gifFrameDrawable != null && !gifFrameDrawable.isRecycled()) {
            gifFrameDrawable.recycle();
        }
        gifFrameDrawable = null;
        bgIsColor = true;

        bgColor = color;
        bgColorPaint.setColor(bgColor);

        // Opaque white counts as no background, so setBgColor(0xFFFFFFFF) leaves hasBgSet false
        // while any other color sets it true.
        hasBgSet = color != 0xFFFFFFFF;

        invalidate();
    }

    /**
     * Output size for rendering, with computeOutputSize called with false.
     */
    public Rect getOutputSize() {
        return computeOutputSize(false);
    }

    /**
     * Picks the output size. Collages with video or GIF beans follow VideoConfig.targetHeight;
     * still collages get about a quarter of MediaQueries.getMaxPixels, then scaled down by its
     * divisor.
     */
    public Rect computeOutputSize(boolean isUnderMaxLimit) {
        int width, height;
        float ratio = this.ratio.getRatio();
        if (hasMediaBean()) {
            // In preview the height is fixed and the width follows the ratio, rounded. Target 720
            // at ratio 0.75 gives 540x720.
            if (VideoConfig.preview) {
                height = VideoConfig.targetHeight;
                width = (int) (height * ratio + 0.5f);
            } else {
                // Outside preview the target value is used as the width and the height is
                // truncated. Target 720 at ratio 0.75 gives 720x960.
                width = VideoConfig.targetHeight;
                height = (int) (width / ratio);
            }
        } else {
            // For example, a side of 1000 at ratio 0.75 gives height (int)(1333.3 + 0.5) = 1333.
            int side = calcOutputSide(ratio);
            width = side;
            height = (int) (side / ratio + 0.5f);
            // The compound division truncates back to int; a divisor of 1 leaves the size as it
            // is.
            float div = MediaQueries.getScaleDivisor(width, height, 1f);
            if (div != 1f) {
                width /= div;
                height /= div;
            }
        }

        return new Rect(0, 0, width, height);
    }

    /**
     * Time 0 returns a copy, so the caller owns the result.
     */
    public Bitmap getCollageBitmap() {
        return getCollageBitmapAt(0);
    }

    /**
     * Renders at time 0, optionally leaving video cells out; the result is a copy.
     */
    public Bitmap getCollageBitmapSnapshot(boolean withoutVideo) {
        return renderCollageBitmap(0, withoutVideo);
    }

    /**
     * Renders the frame at the given time, including video cells.
     */
    public Bitmap getCollageBitmapAt(long durationInMs) {
        return renderCollageBitmap(durationInMs, false);
    }

    /**
     * Draws the background and then each visible cell, clipped to its path, into the shared output
     * bitmap, scaling content coordinates to the output size. At time 0 a copy is returned; at any
     * other time the shared bitmap itself is returned, and the next render draws over it.
     */
    public Bitmap renderCollageBitmap(long durationInMs, boolean withoutVideo) {
        Rect outputRect = getOutputSize();
        int canvasWidth = outputRect.width();
        int canvasHeight = outputRect.height();

        float contentWidth = contentRect.width();
        float contentHeight = contentRect.height();

        // Allocated only once until the children are rebuilt or updated, so repeated renders reuse
        // one bitmap.
        if (collageBitmap == null) {
            collageBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        }
        // Paint for drawing each cell's bitmap; its style and color are set to bgColor.
        Paint boundsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boundsPaint.setStyle(Paint.Style.FILL);
        boundsPaint.setColor(bgColor);

        Canvas canvas = new Canvas(collageBitmap);
        // A color background fills the whole output, including any area outside the scaled
        // content.
        if (bgIsColor) {
            canvas.drawColor(bgColor);
        } else {
            canvas.drawColor(Color.WHITE);
            // A GIF background is seeked to the render time modulo its duration. For example, 2500
            // ms into a 1000 ms GIF draws the frame at 500 ms.
            if (gifFrameDrawable != null) {
                long duration = durationInMs;
                duration %= gifFrameDrawable.getDuration();
                Bitmap back = gifFrameDrawable.seekToPositionAndGet((int) duration);
                BitmapShader shader = new BitmapShader(back, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                bgShaderPaint.setShader(shader);
            }

            int save = canvas.save();

            // Maps content coordinates to output pixels. With 1080-wide content and 720-wide
            // output, x is scaled by 0.667.
            canvas.scale(canvasWidth / contentWidth, canvasHeight / contentHeight);
            // The shader lives in view coordinates, as in onDraw; shifting by the content origin
            // puts the same part of the tiled pattern into the output as is on screen.
            canvas.translate(-contentRect.left, -contentRect.top);
            // After the shift, this rect covers the content area from 0 to the content width and
            // height.
            RectF rect = new RectF(0, 0, contentWidth + contentRect.left, contentHeight + contentRect.top);
            canvas.drawRect(rect, bgShaderPaint);
            canvas.restoreToCount(save);
        }

        // Cells draw in child order, so later cells paint over earlier ones where they overlap.
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View v = getChildAt(i);
            // Invisible cells, such as those hidden by setHideTemplate, and non-cell children like
            // the DragPointView are left out.
            if (!(v instanceof CollageItem)
                    || v.getVisibility() != View.VISIBLE) {
                continue;
            }

            CollageItem child = (CollageItem) v;
            // With withoutVideo set, video cells leave their area showing the background.
            if (withoutVideo && (child instanceof CollageVideoView)) {
                continue;
            }

            // Each cell draws into its own layer, and the clip set inside it ends when the layer
            // is restored.
            int saveCount = canvas.saveLayer(0, 0, canvasWidth, canvasHeight,
                    null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            // Draw into the layer
            int save = canvas.save();

            // The cell path is in content coordinates, so it is clipped after scaling but before
            // any translation.
            canvas.scale(canvasWidth / contentWidth, canvasHeight / contentHeight);
            canvas.clipPath(child.getPath());

            // Video cells are also clipped to their region bounds inset by one pixel on each side.
            if (child instanceof CollageVideoView) {
                Rect originBound = child.getRegion().getBounds();
                originBound.left += 1;
                originBound.top += 1;
                originBound.right -= 1;
                originBound.bottom -= 1;
                canvas.clipRect(originBound);
            }

            // The cell's negated translation is applied before its draw matrix positions the
            // bitmap.
            canvas.translate(-child.getTranslateX(), -child.getTranslateY());

            // Asks the cell for its image at the render time; a null or recycled bitmap leaves the
            // cell empty.
            Bitmap b = child.loadBitmap(durationInMs);
            if (b != null && !b.isRecycled()) {
                canvas.drawBitmap(b, child.getDrawMatrix(), boundsPaint);
            }

            canvas.restoreToCount(save);

            canvas.restoreToCount(saveCount);
        }

        // Time 0 is used for still snapshots, which get their own copy; other times return the
        // reused bitmap for frame-by-frame output.
        if (durationInMs == 0) {
            return collageBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            return collageBitmap;
        }
    }

    /**
     * Returns the shared output bitmap filled with the background color when the background is a
     * color; with a bitmap or GIF background it is returned as the last render left it. No cells
     * are drawn.
     */
    public Bitmap getCollageColorBg() {
        Rect outputRect = getOutputSize();
        int canvasWidth = outputRect.width();
        int canvasHeight = outputRect.height();

        if (collageBitmap == null) {
            collageBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        }
        Paint boundsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boundsPaint.setStyle(Paint.Style.FILL);
        boundsPaint.setColor(bgColor);

        Canvas canvas = new Canvas(collageBitmap);
        if (bgIsColor) {
            canvas.drawColor(bgColor);
        }
        return collageBitmap;
    }

    /**
     * 可以用来确定图片分辨率
     */
    public int calcOutputSide(float ratio) {
        float pixels = MediaQueries.getMaxPixels();
        float numberCount = 4f;
        return (int) Math.sqrt(((pixels / numberCount) * ratio));
    }

    /**
     * Both getters return copies, so callers cannot change the layout rects.
     */
    public RectF getViewRect() {
        return new RectF(viewRect);
    }

    public RectF getAllChildRect() {
        return new RectF(contentRect);
    }

    public AspectRatio getRatio() {
        return ratio;
    }

    private Context context;

    /**
     * When false, onTouch returns false at once and nothing in this view reacts to touches.
     */
    private boolean touchEnabled = true;

    /**
     * Touch states. SELECTED follows a single-finger down on a cell, PINCH a second finger on a
     * cell, DRAG a cell being carried over the others, DRAG_POINT a cell whose edge handles are
     * shown, and SWAP a cell waiting for a second cell to swap with.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_SELECTED = 1;
    private final int STATE_PINCH = 2;
    private final int STATE_DRAG = 3;
    private final int STATE_DRAG_POINT = 4;
    private final int STATE_SWAP = 5;

    private CollageTouchHandler touchHandler;

    /**
     * Read and written both by onTouch and by the touch handler callbacks, which run after
     * onTouch's switch for the same event.
     */
    private int touchState = STATE_IDLE;

    /**
     * selectedView is the cell the current gesture works on; secondTouchedView is the cell under
     * the finger that a drop or swap would exchange with.
     */
    private CollageItem selectedView, secondTouchedView;

    /**
     * Picks the topmost cell whose region contains the point, given in view coordinates and
     * shifted to content coordinates. A miss sets the idle state.
     */
    private void selectChildAt(float x, float y) {
        float dx = x - contentRect.left;
        float dy = y - contentRect.top;

        // Children are scanned from last to first so the cell drawn on top wins; the DragPointView
        // is skipped because it is not a cell.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem child = (CollageItem) getChildAt(i);

                Region r = child.getRegion();
                if (r.contains((int) dx, (int) dy)) {
                    selectedView = child;
                    // The touched highlight is shown only in mode 0.
                    if (getMode() == 0)
                        selectedView.setIsTouch(true);
                    touchState = STATE_SELECTED;
                    return;
                }
            }
        }

        touchState = STATE_IDLE;
    }

    /**
     * Starts a pinch on the cell under the midpoint of the two fingers. For example, fingers at
     * (100, 500) and (300, 700) with content top 420 test the content point (200, 180).
     */
    private void handlePinchDown(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        x1 = (x1 + x2) / 2 - contentRect.left;
        y1 = (y1 + y2) / 2 - contentRect.top;

        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem child = (CollageItem) getChildAt(i);

                if (child.getRegion().contains((int) x1, (int) y1)) {
                    if (operationListener != null) {
                        operationListener.onTouchStateChanged(true);
                    }

                    // Pinching the cell already selected only switches to the pinch state.
                    if (selectedView == child) {
                        selectedView.setIsTouch(true);
                        touchState = STATE_PINCH;
                        return;
                    } else if (selectedView != null) {
                        selectedView.setIsTouch(false);
                    }

                    int idx = event.getActionIndex();
                    // With two fingers, 1 - actionIndex is the finger that was already down; the
                    // cell being left gets onDragStart there.
                    int pos = 1 - idx;
                    float offsetX = event.getX(pos);
                    float offsetY = event.getY(pos);
                    // moveChildTo ignores a null selectedView, so a pinch with no earlier
                    // selection goes straight to the new cell.
                    moveChildTo(selectedView, offsetX, offsetY);

                    selectedView = child;
                    selectedView.setIsTouch(true);
                    touchState = STATE_PINCH;
                    return;
                }
            }
        }

        touchState = STATE_IDLE;
    }

    /**
     * Converts view coordinates into the cell's own coordinates using its current rect, then
     * passes them to its onDragStart. A null cell is ignored.
     */
    private void moveChildTo(CollageItem child, float x, float y) {
        if (child != null) {
            RectF rect = child.getCurrentRect();
            x -= rect.left;
            y -= rect.top;
            child.onDragStart(x, y);
        }
    }

    /**
     * Called from onMoveEnd: the topmost cell under the point starts being carried, the controller
     * is told through dragItem, and the state becomes DRAG. A miss sets the idle state.
     */
    private void startChange(float x, float y) {
        float dx = x - contentRect.left;
        float dy = y - contentRect.top;

        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem child = (CollageItem) getChildAt(i);
                if (child.getRegion().contains((int) dx, (int) dy)) {
                    selectedView = child;
                    selectedView.setIsInChange(true);
                    selectedView.setIsTouch(true);
                    // The controller gets view coordinates, while the cell's onDragMove receives
                    // the same view coordinates.
                    collageCallback.dragItem(child, x, y);
                    child.onDragMove(x, y);
                    touchState = STATE_DRAG;
                    return;
                }
            }
        }
        touchState = STATE_IDLE;
    }

    /**
     * Selects the topmost cell under the point for editing and shows its edge handles. Does
     * nothing while a swap is pending.
     */
    private void pressChildAt(float x, float y) {
        if (touchState == STATE_SWAP)
            return;

        float dx = x - contentRect.left;
        float dy = y - contentRect.top;

        int n = getChildCount();
        // Starting from idle makes the first hit win: once the state is DRAG_POINT, every later
        // (lower) cell is cleared, even one that also contains the point.
        touchState = STATE_IDLE;
        for (int i = n - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem child = (CollageItem) getChildAt(i);

                if (!child.getRegion().contains((int) dx, (int) dy)
                        || touchState != STATE_IDLE) {
                    child.setIsTouch(false);
                } else {
                    selectedView = child;
                    selectedView.setIsTouch(true);
                    touchState = STATE_DRAG_POINT;
                    showDragPoints();
                }
            }
        }
    }

    /**
     * Needs a selected cell; the handles are hidden while waiting for the second cell.
     */
    public void enterSwapMode() {
        if (selectedView != null) {
            selectedView.setIsTouch(true);
            touchState = STATE_SWAP;
            hideDragPoints();
        }
    }

    /**
     * Finds the edges of the selected cell twice, at the current spacing for drawing and at
     * spacing 0 for the polygon geometry, and shows them in the DragPointView. Precondition: a
     * template is set.
     */
    public void showDragPoints() {
        if (selectedView != null) {
            selectedView.setIsTouch(true);
            dragPoints = templet.findEdges(selectedView.getCollage(), contentRect.width(),
                    contentRect.height(), distanceProgress);
            unscaledDragPoints = templet.findEdges(selectedView.getCollage(), contentRect.width(),
                    contentRect.height(), 0);
            if (dragPointView != null) {
                dragPointView.setVisibility(VISIBLE);
                dragPointView.setDragPointList(dragPoints);
            }
            invalidate();
        }
    }

    /**
     * Precondition: rebuildChildren has created the DragPointView, otherwise this call throws
     * NullPointerException.
     */
    public void hideDragPoints() {
        dragPointActive = false;
        dragPointView.setVisibility(INVISIBLE);
    }

    public void setTouchAble(boolean b) {
        this.touchEnabled = b;
    }

    /**
     * While set, onTouch consumes every event without acting on it.
     */
    private boolean filterMode = false;

    /**
     * While set, refreshLayout does nothing, so size changes leave the cells as they are.
     */
    private boolean isFilter = false;

    /**
     * First stop for every touch on this view. The switch updates selection, swap and edge-drag
     * state, and the event then goes to the touch handler unless handles are shown, in which case
     * the handler is skipped.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }

        // List mode passes the event to RelativeLayout's default touch handling.
        if (listMode) {
            return super.onTouchEvent(event);
        } else if (!laidOut) {
            // Before the first layout there are no cells to hit, so events are consumed and
            // ignored.
            return true;
        }

        if (filterMode) {
            return true;
        }

        int pointerCount = event.getPointerCount();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;

        // Touch point in content coordinates, as used by cell regions and drag handles.
        int x = (int) (event.getX() - contentRect.left);
        int y = (int) (event.getY() - contentRect.top);

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN: {
                // With a swap pending, a down marks the cell under the finger as the swap partner
                // and clears the others; onDragStart performs the swap later.
                if (touchState == STATE_SWAP && selectedView != null) {
                    int n = getChildCount();
                    for (int i = 0; i < n; i++) {
                        if (getChildAt(i) instanceof CollageItem) {
                            CollageItem child = (CollageItem) getChildAt(i);
                            Region r = child.getRegion();

                            if (selectedView != child) {
                                if (r.contains(x, y)) {
                                    child.setIsTouch(true);
                                    secondTouchedView = child;
                                    if (operationListener != null) {
                                        operationListener.onTouchStateChanged(true);
                                    }
                                } else {
                                    child.setIsTouch(false);
                                    if (operationListener != null) {
                                        operationListener.onTouchStateChanged(false);
                                    }
                                }
                            }
                        }
                    }
                } else if (touchState == STATE_DRAG_POINT && dragPointView != null) {
                    // A down on a handle selects the matching edge in every polygon, so
                    // neighbouring cells that share the edge move with it.
                    int count = templet.getCount();
                    Point pOffset = new Point(x, y);
                    Point2 oHitOffset = new Point2();
                    // hitTest returns the handle index or -1 and fills the finger's offset from
                    // the handle.
                    int idx = dragPointView.hitTest(pOffset, oHitOffset);
                    if (idx != -1) {
                        if (operationListener != null) {
                            operationListener.onTouchStateChanged(true);
                        }
                        dragPointActive = true;
                        EdgeHandle ptLN = unscaledDragPoints.get(idx);
                        EdgeHandle pt = dragPoints.get(idx);
                        // The handle is drawn at the spaced position, but the polygons use the
                        // unspaced one, so the offset is corrected by their difference. A handle
                        // drawn at x 105 whose unspaced point is x 100 shifts the offset by -5.
                        oHitOffset.offset(ptLN.x - pt.x, ptLN.y - pt.y);
                        for (int i = 0; i < count; i++) {
                            Polygon tmp = templet.getTemplate(i);
                            tmp.selectAt(pOffset, oHitOffset, ptLN.side,
                                    contentRect.width(), contentRect.height());
                        }
                    } else {
                        // A down that misses every handle ends any edge drag; the up event then
                        // clears the selection.
                        dragPointActive = false;
                        if (operationListener != null) {
                            operationListener.onTouchStateChanged(false);
                        }
                    }
                } else {
                    // A single-finger down selects the cell under it; a down reporting more than
                    // one pointer returns to idle.
                    if (pointerCount == 1) {
                        if (operationListener != null) {
                            operationListener.onTouchStateChanged(true);
                        }
                        selectChildAt(event.getX(), event.getY());
                    } else {
                        touchState = STATE_IDLE;

                        if (operationListener != null) {
                            operationListener.onTouchStateChanged(false);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Each move lets every polygon follow the finger and, when any of them reports a
                // change, commits all pending edits together, so cells stay consistent with one
                // another.
                if (dragPointActive) {
                    Point pOffset = new Point(x, y);
                    int count = templet.getCount();
                    boolean flag = false;
                    for (int i = 0; i < count; i++) {
                        Polygon tmp = templet.getTemplate(i);
                        flag |= tmp.moveTo(pOffset, contentRect.width(),
                                contentRect.height());
                    }
                    if (flag)
                        for (int i = 0; i < count; i++) {
                            Polygon tmp = templet.getTemplate(i);
                            tmp.commitPending();
                        }
                    // Handles are found again because the dragged edge moved, and the cells are
                    // relaid out from the new polygon bounds.
                    dragPoints = templet.findEdges(selectedView
                                    .getCollage(), contentRect.width(),
                            contentRect.height(), distanceProgress);
                    unscaledDragPoints = templet.findEdges(selectedView
                                    .getCollage(), contentRect.width(),
                            contentRect.height(), 0);
                    if (dragPointView != null) {
                        dragPointView.setDragPointList(dragPoints);
                    }

                    relayoutChildren();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Ends an edge drag and clears the edge selection in every polygon, but keeps the
                // cell selected with its handles shown.
                if (dragPointActive) {
                    dragPointActive = false;
                    int count = templet.getCount();
                    for (int i = 0; i < count; i++) {
                        Polygon tmp = templet.getTemplate(i);
                        tmp.clearSelection();
                    }
                } else {
                    // Since the touch handler is skipped in the drag-point state, a release that
                    // did not drag a handle ends that state here, and only then is the event
                    // passed on to the handler below.
                    if (getMode() == 0) {
                        if (touchState == STATE_DRAG_POINT) {
                            clearSelection();
                        }
                    } else if (getMode() == 1) {
                    }
                }
                if (operationListener != null) {
                    operationListener.onTouchStateChanged(false);
                }
                break;
            }
            // In mode 0, outside the drag and drag-point states, a second finger starts a pinch,
            // while a third or later finger returns to idle.
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (getMode() == 0) {
                    if (touchState != STATE_DRAG_POINT
                            && touchState != STATE_DRAG) {
                        if (pointerCount == 2) {
                            handlePinchDown(event);
                        } else {
                            touchState = STATE_IDLE;
                        }
                    }
                } else if (getMode() == 1) {
                }
                break;
            }

        }

        // While handles are shown, gestures go only to the handles and do not move the cell's
        // image.
        if (touchState != STATE_DRAG_POINT)
            touchHandler.dispatchTouch(event);

        return true;
    }

    /**
     * In mode 0, outside pinch and swap, picks the cell under the point for editing and reports it
     * to the controller, or calls onEnter when no cell was hit.
     */
    @Override
    public boolean onDragBy(float x, float y) {
        if (getMode() == 0) {
            if (touchState != STATE_PINCH && touchState != STATE_SWAP) {
                pressChildAt(x, y);

                // pressChildAt leaves the state idle on a miss, so the controller's select is only
                // called for a hit.
                if (touchState == STATE_DRAG_POINT && selectedView != null) {
                    collageCallback.select(selectedView);
                } else
                    collageCallback.onEnter();
            }
        } else if (getMode() == 1) {

        }
        return true;
    }

    @Override
    public boolean onLongPressAt(float x, float y) {
        return true;
    }

    @Override
    public boolean onTapAt(float x, float y) {
        return false;
    }

    /**
     * velocityX and velocityY are used here as the finger's view coordinates. x, y, dx and dy are
     * passed on to the cell's onPanRotate.
     */
    @Override
    public boolean onPanRotate(float velocityX, float velocityY,
                               float x, float y, float dx, float dy) {
        if (selectedView == null)
            return true;
        if (getMode() == 0) {
            if (touchState == STATE_SELECTED) {
                // Content coordinates of the finger, used to test cell regions.
                int x2 = (int) (velocityX - contentRect.left), y2 = (int) (velocityY - contentRect.top);

                // Cell-local coordinates of the finger, which the selected cell's onPanRotate
                // receives.
                RectF rect = selectedView.getCurrentRect();
                float localX = velocityX - rect.left;
                float localY = velocityY - rect.top;

                selectedView.onPanRotate(localX, localY, x, y, dx, dy);

                float[] coord = new float[2];
                // When applyMatrix returns true, the loop below decides whether the finger is over
                // another cell, over the selected cell itself, or over empty space.
                boolean isOut = selectedView.applyMatrix(coord);
                if (isOut) {
                    CollageItem last = selectedView;

                    boolean isUnderCursor = false;
                    boolean hasOther = false;
                    // Scans from the topmost cell down. The first other cell under the finger
                    // becomes the drop target, unless the selected cell was met first and claimed
                    // the point.
                    for (int i = getChildCount() - 1; i >= 0; i--) {
                        if (getChildAt(i) instanceof CollageItem) {
                            CollageItem child = (CollageItem) getChildAt(i);

                            Region r = child.getRegion();

                            if (last != child) {//非选中的框
                                if (r.contains(x2, y2)
                                        && !isUnderCursor && !hasOther) {
                                    child.setIsTouch(true);
                                    secondTouchedView = child;
                                    isUnderCursor = true;
                                } else {
                                    child.setIsTouch(false);
                                }
                            } else {//选中的框
                                if (!isUnderCursor) {//非下方框在cursor下
                                    if (r.contains(x2, y2))//本框在cursor下
                                    {
                                        last.setIsTouch(true);
                                        hasOther = true;
                                    }
                                }
                            }
                        }
                    }

                    // Over empty space the cell is carried: its highlight goes off, the state
                    // becomes DRAG and the controller's transformItem gets the finger position and
                    // the coordinates from applyMatrix.
                    if (!isUnderCursor && !hasOther) {//在空白处滑动
                        last.setIsTouch(false);
                        touchState = STATE_DRAG;

                        collageCallback.transformItem(last, velocityX, velocityY, coord[0], coord[1]);
                        last.setIsInChange(true);
                    } else {
                        // Over another cell the selected cell is carried as well, with that cell
                        // highlighted as the drop target.
                        if (isUnderCursor) {//移动的是hole
                            last.setIsTouch(false);
                            touchState = STATE_DRAG;

                            collageCallback.transformItem(last, velocityX, velocityY, coord[0], coord[1]);
                            last.setIsInChange(true);
                        } else {
                            if (hasOther) {//移动的是原框
                                last.setIsTouch(true);
                            } else {//置灰
                                last.setIsTouch(false);
                            }
                        }
                    }
                } else {//未越界
                    // While the image stays in bounds, only the selected cell is highlighted as
                    // long as the finger stays on it.
                    if (selectedView.getRegion().contains(x2, y2)) {
                        selectedView.setIsTouch(true);

                        int n = getChildCount();
                        for (int i = 0; i < n; i++) {
                            if (getChildAt(i) instanceof CollageItem) {
                                CollageItem child = (CollageItem) getChildAt(i);
                                if (child == selectedView)//正常状态，不变
                                    continue;
                                else
                                    child.setIsTouch(false);
                            }
                        }
                    } else {
                        selectedView.setIsTouch(false);
                    }
                }
            } else if (touchState == STATE_DRAG) {
                // While carrying, the controller follows the finger in view coordinates, and the
                // cell gets cell-local ones.
                collageCallback.onMove(velocityX, velocityY);
                int x2 = (int) (velocityX - contentRect.left), y2 = (int) (velocityY - contentRect.top);

                RectF rect = selectedView.getCurrentRect();
                velocityX -= rect.left;
                velocityY -= rect.top;

                selectedView.onPanRotate(velocityX, velocityY, x, y, dx, dy);

                boolean isUnderCursor = false;
                boolean hasOther = false;
                // Top-down search for the drop target, as in the selected state; onDragStart reads
                // secondTouchedView and its highlight when the drag ends.
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    if (getChildAt(i) instanceof CollageItem) {
                        CollageItem child = (CollageItem) getChildAt(i);

                        Region r = child.getRegion();
                        if (selectedView != child) {//非选中的框
                            if (r.contains(x2, y2)
                                    && !isUnderCursor && !hasOther) {
                                child.setIsTouch(true);
                                secondTouchedView = child;
                                isUnderCursor = true;
                            } else {
                                child.setIsTouch(false);
                            }
                        } else {//选中的框
                            // A target found above the selected cell turns the selected cell's
                            // highlight off.
                            if (isUnderCursor) {//非下方框在cursor下
                                selectedView.setIsTouch(false);
                            } else {
                                if (selectedView.getRegion().contains(x2, y2))//本框在cursor下
                                {
                                    hasOther = true;
                                    selectedView.setIsTouch(true);
                                } else {//置灰
                                    selectedView.setIsTouch(false);
                                }
                            }
                        }
                    }
                }
            }
        } else if (getMode() == 1) {
            // In mode 1 the move delta is mapped through the selected cell with its sign flipped,
            // and with shareOperation set every other cell is translated by the result.
            if (touchState == STATE_SELECTED) {
                float[] point = selectedView.mapPoint(-x, -y);
                if (isShareOperation()) {
                    for (int i = getChildCount() - 1; i >= 0; i--) {
                        if (getChildAt(i) instanceof CollageItem) {
                            CollageItem child = (CollageItem) getChildAt(i);
                            if (selectedView != child) {
                                child.translate(point[0], point[1]);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onFlingPair(MotionEvent event1, MotionEvent event2, float velocityX, float vec2) {
        return true;
    }

    @Override
    public boolean onFlingAt(float velocityX, float velocityY) {
        return true;
    }

    @Override
    public boolean onRotateBy(float velocityX, float velocityY, float dx) {
        if (getMode() == 0) {
            // The pinch only applies to a cell picked by handlePinchDown.
            if (touchState == STATE_PINCH && selectedView != null) {
                RectF rect = selectedView.getCurrentRect();
                velocityX -= rect.left;
                velocityY -= rect.top;
                // The cell rotates in onScaleBy and zooms in onRotateBy; the focus is kept as the
                // pivot of the pinch zoom that follows in onScaleBy.
                pinchFocusX = velocityX;
                pinchFocusY = velocityY;
                selectedView.onScaleBy(dx);
            }
        } else if (getMode() == 1) {

        }
        return true;
    }

    @Override
    public void onReset() {
    }

    @Override
    public boolean onBegin() {
        return true;
    }

    /**
     * Pivot in the selected cell's coordinates, stored by onRotateBy and used by onScaleBy. It
     * starts at 0, 0.
     */
    private float pinchFocusX, pinchFocusY;

    /**
     * In mode 0, while pinching a selected cell, passes the stored pivot and this factor to the
     * cell's onRotateBy.
     */
    @Override
    public boolean onScaleBy(float scaleFactor) {
        if (getMode() == 0 && touchState == STATE_PINCH && selectedView != null)
            selectedView.onRotateBy(pinchFocusX, pinchFocusY, scaleFactor);
        return true;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onDragMove(float x, float y) {

    }

    /**
     * Ends a carry or a pending swap. It exchanges the two cells' media when a target was chosen,
     * clears every highlight, gives the selected cell onDragStart at the point and returns to
     * idle. It returns early while handles are shown.
     */
    @Override
    public void onDragStart(float x, float y) {
        if (getMode() == 0) {
            // While handles are shown the selection is kept.
            if (touchState == STATE_DRAG_POINT)
                return;

            collageCallback.onEnter();

            // && binds tighter than ||, so this holds for a drag over a distinct, highlighted
            // target or for a swap with any target.
            if (touchState == STATE_DRAG && selectedView != null && secondTouchedView != null && selectedView != secondTouchedView && secondTouchedView.isTouched()
                    || touchState == STATE_SWAP && secondTouchedView != null) {
                BitmapBean secondTouchedBitmapBean = secondTouchedView.getBitmapBean();
                BitmapBean selectedBitmapBean = selectedView.getBitmapBean();

                // Precondition: both cells have a bean, since their types are read directly. If
                // either side is a video, the cells are rebuilt instead of exchanged in place,
                // because the cell class depends on the bean type.
                if (secondTouchedBitmapBean.type == VIDEO_ITEM
                        || selectedBitmapBean.type == VIDEO_ITEM) {
                    // References to the old cells are dropped first; rebuildChildren removes those
                    // views.
                    selectedView = null;
                    secondTouchedView = null;
                    collageCallback.onExit();

                    // The lists are swapped first so the rebuild puts each bean and bitmap into
                    // the other cell.
                    swapBitmapBeans(secondTouchedBitmapBean, selectedBitmapBean);
                    rebuildChildren();

                    collageCallback.onSave();

                    // Fires once, on the next layout change after the rebuild, then removes
                    // itself, so onRelease follows the rebuilt layout.
                    addOnLayoutChangeListener(new OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            collageCallback.onRelease();
                            removeOnLayoutChangeListener(this);
                        }
                    });
                    return;
                }

                // Without video, the lists are swapped and the two existing views trade bitmaps
                // and beans.
                swapBitmapBeans(secondTouchedBitmapBean, selectedBitmapBean);

                // The target's bitmap is read before it is overwritten; the selected cell receives
                // it afterwards.
                Bitmap tempBmp = secondTouchedView.loadBitmap(0);

                secondTouchedView.setSourceBitmap(selectedView.loadBitmap(0));
                secondTouchedView.setBitmapBean(selectedView.getBitmapBean());
                secondTouchedView = null;

                // The selected cell gets the target's old bitmap and bean, and its carried state
                // ends.
                selectedView.setSourceBitmap(tempBmp);
                selectedView.setBitmapBean(secondTouchedBitmapBean);

                collageCallback.onExit();
                selectedView.setIsInChange(false);
            } else if (touchState == STATE_DRAG) {
                collageCallback.onCancel();
            }

            // Every highlight is turned off whether or not a swap happened.
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                if (getChildAt(i) instanceof CollageItem) {
                    CollageItem child = (CollageItem) getChildAt(i);
                    child.setIsTouch(false);
                }
            }

            // moveChildTo ignores a null cell, as after a video swap.
            moveChildTo(selectedView, x, y);
            selectedView = null;
            touchState = STATE_IDLE;
        } else if (getMode() == 1) {
            touchState = STATE_IDLE;
        }
    }

    /**
     * In mode 0, unless pinching, starts carrying the cell under the point.
     */
    @Override
    public void onMoveEnd(float x, float y) {
        if (getMode() == 0) {
            if (touchState != STATE_PINCH) {
                startChange(x, y);
            }
        } else if (getMode() == 1) {

        }
    }

    /**
     * Clears the carried flag on every cell that has it set.
     */
    public void resetChildChanges() {
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem child = (CollageItem) getChildAt(i);
                if (child.isInChange()) {
                    child.setIsInChange(false);
                }
            }
        }
    }

    public void scrollSelectedChild(int dx) {
        if (selectedView != null) {
            selectedView.setSelectedIndex(dx);
        }
    }

    public void flipSelected(boolean flipX) {
        if (selectedView != null) {
            selectedView.setHighlighted(flipX);
        }
    }

    /**
     * True from a down that hit a handle until up or cancel; while true, moves drag the edge.
     */
    private boolean dragPointActive;

    /**
     * @return index.
     */
    public int replaceBitmap(Bitmap resource, BitmapBean bitmapBean) {
        int index = -1;
        // Only acts while a cell is selected for editing with handles shown and the new bitmap is
        // not null; otherwise -1 is returned and nothing changes.
        if (touchState == STATE_DRAG_POINT
                && selectedView != null
                && resource != null) {
            // In single-bitmap mode every cell takes the new bitmap and bean, and slot 0 of both
            // lists is overwritten, once per cell.
            if (singleBitmapMode) {
                int cont = getChildCount();

                for (int i = 0; i < cont; i++) {
                    if (getChildAt(i) instanceof CollageItem) {
                        CollageItem item = (CollageItem) getChildAt(i);
                        item.setSourceBitmap(resource);
                        item.setBitmapBean(bitmapBean);

                        sourceBitmaps.set(0, resource);
                        bitmapBeans.set(0, bitmapBean);
                    }
                }
                index = 0;
            } else {
                BitmapBean selectBean = selectedView.getBitmapBean();

                // The list slot is found with indexOf, so it matches the first bean equal to the
                // selected cell's bean.
                index = bitmapBeans.indexOf(selectBean);
                if (index != -1) {
                    sourceBitmaps.set(index, resource);
                    bitmapBeans.set(index, bitmapBean);

                    // A video cell is rebuilt so the new bean decides the cell class; any other
                    // cell is updated in place.
                    if (selectedView instanceof CollageVideoView) {
                        rebuildChildren();
                    } else {
                        selectedView.setSourceBitmap(resource);
                        selectedView.setBitmapBean(bitmapBean);
                    }
                } else if (BuildUtils.isDebug()) {
                    // Outside debug builds a missing bean leaves everything unchanged, -1 is
                    // returned, and the selection is still cleared below.
                    throw new RuntimeException(getClass().getName() + ":index == -1");
                }
            }

            // After a replacement the controller's onEnter runs and the selection ends.
            collageCallback.onEnter();
            clearSelection();
        }

        return index;
    }

    /**
     * Turns off every highlight, hides the handles and returns to idle with no selected cell.
     * Precondition: the DragPointView exists.
     */
    public void clearSelection() {
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem child = (CollageItem) getChildAt(i);
                child.setIsTouch(false);
            }
        }

        hideDragPoints();
        touchState = STATE_IDLE;
        selectedView = null;
    }

    /**
     * Only the cell selected for editing receives the filtered bitmap, and a null bitmap is
     * ignored.
     */
    public void setFilterBitmap(Bitmap b) {
        if (touchState == STATE_DRAG_POINT
                && selectedView != null
                && b != null) {
            selectedView.setFilterBitmap(b);
        }
    }

    /**
     * Needs a layout and a non-empty list. In single-bitmap mode every cell gets entry 0;
     * otherwise cell i gets entry i, and cells past the end of the list keep what they had.
     */
    public void setFilterBitmaps(List<Bitmap> b) {
        if (!laidOut || b == null || b.size() <= 0)
            return;
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem child = (CollageItem) getChildAt(i);
                if (singleBitmapMode) {
                    child.setFilterBitmap(b.get(0));
                } else if (i < b.size()) {
                    child.setFilterBitmap(b.get(i));
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy; changes by the caller affect later swaps and
     * replacements.
     */
    public ArrayList<Bitmap> getSourceBitmaps() {
        return sourceBitmaps;
    }

    /**
     * One bitmap per cell in child order, each from getBitmapAt(255).
     */
    public ArrayList<Bitmap> getCurrentBitmaps() {
        ArrayList<Bitmap> res = new ArrayList<Bitmap>();
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem child = (CollageItem) getChildAt(i);
                res.add(child.getBitmapAt(255));
            }
        }
        return res;
    }

    /**
     * One bitmap per cell in child order, each from loadBitmap(0).
     */
    public ArrayList<Bitmap> getCurrentBitmapsNotCup() {
        ArrayList<Bitmap> res = new ArrayList<Bitmap>();
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem child = (CollageItem) getChildAt(i);
                res.add(child.loadBitmap(0));
            }
        }
        return res;
    }

    /**
     * Blocks touch handling in onTouch; setIsFilter instead blocks layout in refreshLayout.
     */
    public void setFilterMode(boolean isFilter) {
        filterMode = isFilter;
    }

    public void setIsFilter(boolean isFiter) {
        isFilter = isFiter;
    }

    public boolean isFilterMode() {
        return filterMode;
    }

    /**
     * Returns null unless a cell is selected for editing.
     */
    public Bitmap getCurrentSourceBitmap() {
        if (touchState == STATE_DRAG_POINT && selectedView != null) {
            return selectedView.loadBitmap(0);
        } else {
            return null;
        }
    }

    public void setShareOperation(boolean b) {
        shareOperation = b;
    }

    public void setMode(int newMode) {
        mode = newMode;
    }

    public int getMode() {
        return mode;
    }

    public boolean isShareOperation() {
        return shareOperation;
    }

    public boolean isListMode() {
        return listMode;
    }

    public void setList(boolean b) {
        listMode = b;
    }

    /**
     * Empties the shared bitmap list and calls flush() on every cell.
     */
    public void clearChildSources() {
        if (sourceBitmaps != null)
            sourceBitmaps.clear();
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem child = (CollageItem) getChildAt(i);
                child.flush();
            }
        }
    }

    /**
     * Calls recycle() on every cell, media or not.
     */
    public void stopChildPlayback() {
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            if (getChildAt(i) instanceof CollageItem) {
                CollageItem child = (CollageItem) getChildAt(i);
                child.recycle();
            }
        }
    }

    /**
     * Exchanges the positions of two beans and of the bitmaps at those positions. Beans are found
     * by identity, and a bean that is not found leaves its index at 0. For example, [A, B, C] with
     * A and C becomes [C, B, A], and the bitmaps are exchanged the same way.
     */
    public void swapBitmapBeans(BitmapBean bitmapBean1, BitmapBean bitmapBean2) {
        int index1 = 0, index2 = 0;
        for (int i = 0; i < bitmapBeans.size(); i++) {
            BitmapBean b = bitmapBeans.get(i);
            if (b == bitmapBean1)
                index1 = i;
            else if (b == bitmapBean2)
                index2 = i;
        }

        // Each slot is removed and refilled in turn; because the list size stays the same, index2
        // is still valid after the first pair of calls.
        bitmapBeans.remove(index1);
        bitmapBeans.add(index1, bitmapBean2);
        bitmapBeans.remove(index2);
        bitmapBeans.add(index2, bitmapBean1);

        // The bitmap at index2 is read before the removal at index1 can shift it.
        Bitmap bitmap1 = sourceBitmaps.get(index2);
        Bitmap bitmap2 = sourceBitmaps.remove(index1);

        sourceBitmaps.add(index1, bitmap1);

        sourceBitmaps.remove(index2);
        sourceBitmaps.add(index2, bitmap2);

        if (bitmapExchangeListener != null) {
            bitmapExchangeListener.onBitmapExchanged(index1, index2);
        }
    }

    /** Sound of the video cells built from now on. */
    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    /**
     * Pauses media cells at once when the flag changes, then 100 ms later stores the flag and
     * either starts every media cell together or lays out start offsets one after another.
     */
    public void setPlaybackEnabled(final boolean enabled) {
        if (playbackEnabled != enabled) pauseChildrenMedia();
        // Until this runs, playbackEnabled still holds the old value, which rebuildChildren and
        // buildVideoOutputInfo read.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                playbackEnabled = enabled;
                if (enabled) {
                    playChildrenMedia();
                } else {
                    layoutPlaybackOffsets();
                }
            }
        }, 100);
    }

    /**
     * Calls clear() on every GIF and video cell and gives each GIF cell a start offset of 0, so
     * all start at the same moment. GIF beans always sit in CollagePathView cells, since only
     * video beans get video cells.
     */
    public void playChildrenMedia() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CollageItem) {
                BitmapBean bb = ((CollageItem) child).getBitmapBean();
                if (bb != null && (bb.type == GIF_ITEM || bb.type == VIDEO_ITEM)) {
                    ((CollageItem) child).clear();
                }
                if (bb != null && bb.type == GIF_ITEM) {
                    ((CollagePathView) child).setStartOffset(0);
                }
            }
        }
    }

    /**
     * Calls recycle() on every GIF and video cell; still cells are left alone.
     */
    public void pauseChildrenMedia() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CollageItem) {
                BitmapBean bb = ((CollageItem) child).getBitmapBean();
                if (bb != null && (bb.type == GIF_ITEM || bb.type == VIDEO_ITEM)) {
                    ((CollageItem) child).recycle();
                }
            }
        }
    }

    /**
     * Gives media cells start offsets one after another in child order. The first media cell is
     * cleared; every other cell is rewound and recycled, still images included. Offsets add up
     * bean durations: GIF 2000 ms, video 3000 ms, GIF 1500 ms give GIF offsets 0 and 5000.
     */
    public void layoutPlaybackOffsets() {
        int offsetInMs = 0;
        boolean firstPlayback = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CollageItem) {
                CollageItem item = (CollageItem) child;
                // Only the first media cell found takes this branch; firstPlayback stays false
                // from then on.
                if (firstPlayback && item.getBitmapBean() != null &&
                        (item.getBitmapBean().type == VIDEO_ITEM
                                || item.getBitmapBean().type == GIF_ITEM)) {
                    item.clear();
                    firstPlayback = false;
                } else {
                    if (child instanceof CollageVideoView) {
                        ((CollageVideoView) item).rewind();
                    } else if (child instanceof CollagePathView) {
                        ((CollagePathView) item).rewindGif();
                    }
                    item.recycle();
                }
                // Video cells still advance the offset even though only path cells receive one.
                BitmapBean b = item.getBitmapBean();
                if (b != null && (b.type == GIF_ITEM || b.type == VIDEO_ITEM)) {
                    if (child instanceof CollagePathView) {
                        ((CollagePathView) child).setStartOffset(offsetInMs);
                    }
                    offsetInMs += b.duration;
                }
            }
        }
    }

    /**
     * Precondition: the bean list holds no nulls, since each bean's type is read directly.
     */
    private boolean hasMediaBean() {
        for (BitmapBean b : bitmapBeans) {
            if (b.type == VIDEO_ITEM || b.type == GIF_ITEM) return true;
        }
        return false;
    }

    /**
     * Calls pauseVideo() on each CollageVideoView child.
     */
    public void pauseVideoViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CollageVideoView) {
                ((CollageVideoView) child).pauseVideo();
            }
        }
    }

    /**
     * Builds one MediaInfo per video cell, describing where and how large the video is in the
     * output frame and at which offset it starts. GIF cells only advance the offset.
     */
    public ArrayList<MediaInfo> buildVideoOutputInfo() {
        ArrayList<MediaInfo> videoInfoList = new ArrayList<MediaInfo>();
        int offsetInMs = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CollageVideoView) {
                CollageVideoView videoView = (CollageVideoView) child;
                BitmapBean bb = videoView.getBitmapBean();
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.hasAudio = videoView.hasAudio();
                mediaInfo.height = bb.height;
                mediaInfo.width = bb.width;
                // The bean's duration is stored in mediaInfo.rotation and its path in
                // mediaInfo.mimeType, while mediaInfo.duration carries the start offset.
                mediaInfo.rotation = (int) bb.duration;
                mediaInfo.mimeType = bb.path;
                mediaInfo.hasVideo = bb.hasVideo;

                mediaInfo.duration = offsetInMs;
                // Offsets grow only with playback off. With it on, every video starts at 0.
                if (!playbackEnabled) offsetInMs += mediaInfo.rotation;

                Matrix matrix = videoView.getCurrentMatrix();
                float[] values = new float[9];
                matrix.getValues(values);

                // Output size of the whole collage; scaleRate below is its width over the content
                // width, for example 720 / 1080 = 0.667.
                Rect juhuaRect = getOutputSize();

                RectF videoRect = new RectF(0, 0, bb.width, bb.height);
                matrix.mapRect(videoRect);
                float dw = contentRect.width();
                float dh = contentRect.height();

                Region region = videoView.getRegion();
                float videoWidth = bb.width;
                float videoHeight = bb.height;
                Matrix opp = videoView.getOppMatrix();
                float[] oppValues = new float[9];
                opp.getValues(oppValues);

                float scaleRate = juhuaRect.width() / dw;

                // The cell region is in content coordinates; scaling gives the cell's area in
                // output pixels. This local contentRect shadows the field.
                Rect regionBounds = region.getBounds();
                RectF contentRect = new RectF(regionBounds.left * scaleRate,
                        regionBounds.top * scaleRate,
                        regionBounds.right * scaleRate,
                        regionBounds.bottom * scaleRate);
                // The displayed video rect under the cell's draw matrix, also scaled to output
                // pixels.
                RectF itemRect = videoView.getDisplayRect(videoView.getDrawMatrix());
                RectF screenRect = new RectF(itemRect.left * scaleRate,
                        itemRect.top * scaleRate,
                        (itemRect.width() + itemRect.left) * scaleRate,
                        (itemRect.height() + itemRect.top) * scaleRate);

                // values[0] is the draw matrix's x scale, combined with the scaled region width
                // over the video width.
                mediaInfo.scale = values[0] * contentRect.width() / videoWidth;

                // Adding 0.5 rounds when cast to int. A displayed rect starting right of the
                // region moves the start point; one starting left of it, such as left -30, becomes
                // a crop offset of 30 instead.
                float outStartX = contentRect.left + 0.5f;
                float outStartY = contentRect.top + 0.5f;
                int left = 0;
                int top = 0;
                if (screenRect.left > 0) {
                    outStartX += screenRect.left;
                } else {
                    left += (0 - screenRect.left);
                }
                if (screenRect.top > 0) {
                    outStartY += screenRect.top;
                } else {
                    top += (0 - screenRect.top);
                }

                int right, bottom;
                // When the opp matrix's x scale is at least 1, the crop is the full scaled region;
                // otherwise it is limited by the visible displayed rect, the region and the scaled
                // video size.
                if (oppValues[0] >= 1) {
                    right = (int) (left + contentRect.width());
                    bottom = (int) (top + contentRect.height());
                } else {
                    float contentRight = screenRect.right, contentBottom = screenRect.bottom;
                    float pRight = screenRect.left > 0 ? contentRight - screenRect.left : contentRect.width();
                    float pBottom = screenRect.top > 0 ? contentBottom - screenRect.top : contentRect.height();

                    pRight = Math.min(pRight, contentRect.width());
                    pBottom = Math.min(pBottom, contentRect.height());

                    pRight = Math.min(pRight, mediaInfo.scale * videoWidth);
                    pBottom = Math.min(pBottom, mediaInfo.scale * videoHeight);
                    right = (int) (pRight + left);
                    bottom = (int) (pBottom + top);
                }

                mediaInfo.point = new android.graphics.Point((int) outStartX, (int) outStartY);
                mediaInfo.rect = new Rect(left, top, right, bottom);
                videoInfoList.add(mediaInfo);
            } else {
                // With playback off, GIF cells also push back the start of later videos.
                if (child instanceof CollageItem && !playbackEnabled) {
                    BitmapBean bb = ((CollageItem) child).getBitmapBean();
                    if (bb != null && bb.type == GIF_ITEM) {
                        offsetInMs += bb.duration;
                    }
                }
            }
        }

        return videoInfoList;
    }

    /**
     * Content rect centered in viewRect, in the same coordinates as viewRect.
     */
    public RectF getContentRectOfScreen() {
        float l = viewRect.left + (viewRect.width() - contentRect.width()) / 2;
        float t = viewRect.top + (viewRect.height() - contentRect.height()) / 2;
        float r = l + contentRect.width();
        float b = t + contentRect.height();
        return new RectF(l, t, r, b);
    }

    public void setOnBitmapExchangeListener(BitmapExchangeListener listener) {
        this.bitmapExchangeListener = listener;
    }

    /**
     * Current frame index of the background GIF divided by its duration and multiplied by 1000; 0
     * when there is no background GIF.
     */
    public float getGifBgFrame() {
        return bgGifDrawable != null ? bgGifDrawable.getCurrentFrameIndex()
                * 1.0f / bgGifDrawable.getDuration() * 1000 : 0f;
    }

    /**
     * Longest duration among all beans, GIF and still beans included, truncated to whole
     * milliseconds.
     */
    public int getVideoDuration() {
        float duration = 0;
        for (BitmapBean b : bitmapBeans) {
            duration = b.duration > duration ? b.duration : duration;
        }
        return (int) duration;
    }

    /**
     * Returns bgIsColor, so it is true for any color background, opaque ones included.
     */
    public boolean isBgTransparent() {
        return bgIsColor;
    }

    public void setOnOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Applies the visibility to every child, the DragPointView included; renderCollageBitmap skips
     * invisible cells, so hidden cells are also left out of the output.
     */
    public void setHideTemplate(boolean isHide) {
        templateHidden = isHide;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isHide) {
                child.setVisibility(INVISIBLE);
            } else {
                child.setVisibility(VISIBLE);
            }
        }
    }
}
