/*
 * Keeps an ordered stack of sticker items (pictures, emoji stickers, text and video-frame items)
 * over an editing area, and lets the user select, drag, pinch, scale, adjust, delete and
 * brush-paint them by touch. Items live in `beans` from back to front, with `selectIndex` pointing
 * at the selected one, while `sourceBeans` records items added through this view so they can be
 * looked up or removed as a group. onTouchEvent maps each touch into the selected item's local
 * space through its matrix and picks a touchMode from the handle area that was hit. It applies
 * changes on MOVE and settles deletion, paint-mode entry, placeholder text and snap-back on
 * release. onDraw paints unselected items first and the selected one with its handles last, and
 * renderBeans repeats the item drawing onto an export canvas. The first layout pass captures
 * containerRect, which touch handling waits for and drawing offsets by, and requestRedraw
 * collapses repeated redraw requests into one queued message.
 */
package com.syneno.function.edit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.android.absbase.AppContext;
import com.android.absbase.helper.ExceptionHelper;
import com.android.absbase.utils.DimenUtils;
import com.syneno.R;
import com.syneno.analytics.Log2;
import com.syneno.app.AppApplication;
import com.syneno.bean.CropEditor;
import com.syneno.bean.EmojiBean;
import com.syneno.bean.EmojiSticker;
import com.syneno.function.edit.ImageLayer;
import com.syneno.function.edit.StickerItem;
import com.syneno.function.edit.TextSticker;
import com.syneno.function.sticker.StickerEditController;
import com.syneno.function.sticker.emoji.ui.EmojiCallbacks;
import com.syneno.utils.Dimens;
import com.syneno.utils.ViewRectUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class MediaContainerView extends FrameLayout implements CropEditor.Callback, StickerEditController {

    // 删除文字提示
    private static final String DRAG_TO_DELETE_TEXT = AppApplication.getInstance().getString(R.string.drag_to_delete);
    /**
     * Told when a touch down selects an item or lands on the selected item's plain interior.
     */
    private ItemSelectedListener itemSelectedListener;
    /**
     * Set by the first onLayout. Until then onTouchEvent ignores item gestures, and containerRect
     * and clipRect are not computed.
     */
    private boolean laidOut = false;
    /**
     * Items in back-to-front order: onDraw draws the selected one last and renderBeans draws in
     * list order. findBeanIndexAt reorders this list, moving the hit item to the end.
     */
    private LinkedList<StickerItem> beans;
    /**
     * Items added through addBean, addImageBeanWithRange or addEmojiBean, in the order they were
     * added. getCurrentSelectSrcIndex reports positions in this list, so removing from beans does
     * not shift them unless removeBeanAt also drops the item here.
     */
    private LinkedList<StickerItem> sourceBeans;
    /**
     * Item the current gesture acts on, set on touch down. It can differ from getCurrentBean(),
     * which reads beans at selectIndex instead.
     */
    StickerItem currentBean;
    /**
     * Position of this view as returned by ViewRectUtils on the first layout. Item rects share its
     * coordinate space, so subtracting its left and top gives view-local drawing coordinates.
     */
    private RectF containerRect;            // bounds of mediaContainerView
    /**
     * Copy of the selected item's rect taken at touch down; animateBackTo uses its centre as the
     * place to return to.
     */
    private RectF originRect;
    /**
     * Reused on every draw to hold the item's rect shifted into view-local coordinates, so onDraw
     * allocates no rect per item.
     */
    private RectF scratchRect;

    /**
     * Index into beans of the selected item, or -1 when nothing is selected. Several callers check
     * it against beans.size() because removals can leave it stale.
     */
    private int selectIndex;
    /**
     * Cleared when a touch lands on blank space or a second finger misses every item, which hides
     * the dashed outline and icons.
     */
    private boolean showHandles = true;
    // handle
    private Drawable editIcon;
    private Drawable closeIcon;
    private Drawable rotateIcon;
    /**
     * The same resources are loaded twice for the Bottom variants so each Drawable instance keeps
     * its own bounds, letting two copies be placed at different rects in a single draw.
     */
    private Drawable dragRotateIcon;
    private Drawable dragRotateIconBottom;
    private Drawable dragIcon;
    private Drawable dragIconBottom;

    // touch
    private float touchX;
    private float touchY;
    /**
     * True from a touch down that selected or hit an item until the first applied move. On release
     * it tells a tap apart from a drag, so onBeanReleased only fires for taps.
     */
    private boolean touchStarted;
    /**
     * Marks a possible tap on blank space. Any movement of SPACING_SMALL or more, or any applied
     * drag, clears it; on release it lets the placeholder text be moved to the tap point.
     */
    private boolean pendingTap;
    /**
     * Set once a paint stroke receives a segment, so a touch that never moved commits no stroke.
     */
    private boolean hasMoved;
    /**
     * Set by touching the top-left corner handle of the selected item. If the finger lifts without
     * moving, the item is removed; a real move clears the flag.
     */
    private boolean isRotating = false;
    /**
     * Set by touching the bottom-left corner handle when hasSetting is true. A release without
     * movement on a TYPE_PICTURE item switches the view into paint mode.
     */
    private boolean isFlipCorner = false;
    private Paint bitmapPaint;
    /**
     * Configured with size and alignment in initPaints and recoloured by setTextColor.
     */
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dashed outline around the selected item; paint mode swaps in the shorter dash.
     */
    private Paint boundPaint;
    /**
     * Two-pixel-density white ring used for both brush-size circles.
     */
    private Paint whiteStrokePaint;
    /**
     * Translucent fill under the brush-width preview circle.
     */
    private Paint shadePaint;

    private RectF boundRect;                // 实际需要 crop 的区域，总是以 view 为坐标系
    private RectF clipRect;                 // 剪裁区域，以 draw view 为坐标系
    /**
     * 待draw部分是否可以绘制
     */
    private boolean canPaint = true;

    /**
     * 是否是涂抹模式
     */
    private boolean paintMode = false;

    /**
     * 画笔宽度指示圈
     */
    private boolean drawPaintWidthCircle = false;

    /**
     * 展示触摸指示圈
     */
    private boolean showPaintCircle = false;

    /**
     * 正在拖动画笔
     */
    private boolean isDragging = false;


    /**
     * Notified with onReady when a bottom-left corner tap turns paint mode on.
     */
    private EmojiCallbacks.ReadyListener stickerEditListener;
    /**
     * Receives onApply when paint mode selects another picture, and onRefresh after a painted
     * stroke is committed.
     */
    private EmojiCallbacks.ApplyCallback stickerEditSettingListener;
    /**
     * Gesture kinds chosen at touch down from the hit area and read by the MOVE and release
     * handlers. onDraw also reads them to choose which icons to show and whether to clip.
     */
    private static final int TOUCH_MODE_NONE = -1;
    private static final int TOUCH_MODE_BITMAP = 2;
    private static final int TOUCH_MODE_ZOOM = 3;
    private static final int TOUCH_MODE_DELETE = 4;
    private static final int TOUCH_MODE_SNAP_BACK = 5;
    private static final int TOUCH_MODE_SCALE = 6;
    /**
     * Short dash used for the outline of the selected picture while in paint mode.
     */
    private DashPathEffect dashEffectSmall;
    private static final int TOUCH_MODE_SATURATION = 7;
    private static final int TOUCH_MODE_ROUNDNESS = 8;
    private static final int TOUCH_MODE_MOVE_IMG = 9;
    private static final int TOUCH_MODE_MOVE_TEXT = 10;
    // bean 类型
    private static final int TYPE_PICTURE = 1;
    private static final int TYPE_TEXT = 2;
    private static final int TYPE_VIDEO = 5;
    private static final int TYPE_BITMAP = 6;
    /**
     * Created on the thread that builds the view, which is where redraw messages are handled.
     */
    private Handler handler = new ViewHandler(this);
    /**
     * When true, the selected item is drawn unrotated into bitmapRect with no handles, and a
     * release outside the bound does not snap back.
     */
    private boolean drawBitmapOnly = false;

    Matrix tempMatrix = new Matrix();
    private int touchMode = TOUCH_MODE_NONE;
    /**
     * Destination rect for the selected bitmap when drawBitmapOnly is on.
     */
    private RectF bitmapRect = new RectF();
    private float handleRadius = DimenUtils.dpToPx(AppContext.getContext(), 20);
    private float handleRadiusSmall = DimenUtils.dpToPx(AppContext.getContext(), 14);
    private boolean pendingFlag = false;
    /**
     * Recomputed on every move of a TOUCH_MODE_BITMAP drag, so only the final position decides
     * whether the release snaps the item back.
     */
    private boolean needsBoundClamp = false;
    /**
     * Each animator field is cancelled and cleared in release().
     */
    private ValueAnimator rotateAnimator;
    private ValueAnimator fadeAnimator;
    private ValueAnimator snapAnimator;
    private Vibrator vibrator;

    /**
     * Index into beans, not sourceBeans; -1 when nothing is selected.
     */
    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Position of currentBean in the add-order list, or -1 when currentBean is not in that list.
     */
    public int getCurrentSelectSrcIndex() {
        return sourceBeans.indexOf(currentBean);
    }

    // 默认文字
    public void setDefaultTextMode(boolean haveDefault, boolean enable) {
        defaultTextEnabled = haveDefault;
        if (enable && defaultTextEnabled) {
            addDefaultText();
        } else {
            removeDefaultTexts();
        }
    }

    /**
     * 添加默认文字
     */
    private void addDefaultText() {
        // Centres the placeholder on boundRect when one is set, otherwise on containerRect, which
        // only exists after the first layout.
        addTextBean(new TextSticker(getResources().getString(R.string.default_string),
                boundRect == null ? containerRect.centerX() : boundRect.centerX(),
                boundRect == null ? containerRect.centerY() : boundRect.centerY(),
                defaultTextColor));
    }

    public void setContainerListener(ContainerListener containerListener) {
        this.containerListener = containerListener;
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    @Override
    public void onBitmapSet() {
        requestRedraw();
    }

    /**
     * Fired when a touch down selects an item or hits the selected item's interior; it is not
     * fired for handle hits.
     */
    public interface ItemSelectedListener {
        void onSelected();
    }

    /**
     * Callbacks for the item lifecycle and gestures, all made on the thread delivering touch
     * events.
     */
    public interface ContainerListener {
        void onBeanAdded(StickerItem bean);

        void onBeanRemoved(int index, StickerItem bean);

        /**
         * isOutBound receives isBlankTouch, which is true only when the touch down landed on the
         * selected item's plain interior rather than a handle or another item.
         */
        void onBeanReleased(StickerItem bean, boolean isOutBound);

        void onBeanSelected(StickerItem currentBean);

        /**
         * Called for every ACTION_DOWN before any other check, even when the view holds no items.
         */
        void onTouchDown();

        void onDragStarted();

        void onDragFinished();

        /**
         * Called when a touch down hits neither the selected item's handles nor any item.
         */
        void onBlankTouched();

    }


    private ContainerListener containerListener;
    /**
     * 是否在bean内部按下
     */
    private boolean isBlankTouch;
    /**
     * When true, an empty view or a blank tap places the placeholder text sticker, and removing
     * the last text item adds a new placeholder.
     */
    private boolean defaultTextEnabled = false;

    public MediaContainerView(Context context) {
        this(context, null);
    }

    public MediaContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor goes through here, so all get paints, icons and the bean lists.
     */
    public MediaContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @SuppressWarnings("ConstantConditions")
    private void initPaints() {
        setWillNotDraw(false);
        // A hardware layer is requested only when the view is already hardware accelerated.
        if (isHardwareAccelerated())
            setLayerType(LAYER_TYPE_HARDWARE, null);
        rotateIcon = getResources().getDrawable(R.drawable.gird_icon_sticker_rotate);
        if (hasSetting) {
            editIcon = getResources().getDrawable(R.drawable.gird_icon_sticker_edit);
        }
        closeIcon = getResources().getDrawable(R.drawable.gird_icon_sticker_close);
        dragRotateIcon = getResources().getDrawable(R.drawable.gird_icon_sticker_drag_rotate);
        dragRotateIconBottom = getResources().getDrawable(R.drawable.gird_icon_sticker_drag_rotate);
        dragIcon = getResources().getDrawable(R.drawable.gird_icon_sticker_drag);
        dragIconBottom = getResources().getDrawable(R.drawable.gird_icon_sticker_drag);
        scratchRect = new RectF();
        originRect = new RectF();
        // Kept for the view's lifetime; no code shown here triggers it.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        beans = new LinkedList<>();
        sourceBeans = new LinkedList<>();
        // Starts with no selection.
        selectIndex = -1;
        // 15sp text, centred horizontally on the x passed to draw calls.
        textPaint.setTextSize(DimenUtils.spToPx(AppContext.getContext(), 15));
        textPaint.setTextAlign(Paint.Align.CENTER);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boundPaint.setColor(getResources().getColor(R.color.image_edit_text_bound_color));
        boundPaint.setAntiAlias(true);
        boundPaint.setStrokeWidth(DimenUtils.dpToPx(AppContext.getContext(), 1));
        boundPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 16 pixels with 8-pixel gaps, phase 1.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{16, 8}, 1);
        boundPaint.setPathEffect(pathEffect);


        whiteStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setColor(Color.WHITE);
        whiteStrokePaint.setStrokeWidth(DimenUtils.dpToPx(AppContext.getContext(), 2));

        shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setColor(Color.parseColor("#33000000"));

        // Equal dash and gap of 2dp each for the paint-mode outline.
        float dashEffectLength = DimenUtils.dpToPx(AppContext.getContext(), 2);
        dashEffectSmall = new DashPathEffect(new float[]{dashEffectLength, dashEffectLength}, 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (!laidOut) {
            containerRect = ViewRectUtils.getViewRect(this);

            if (boundRect != null) {
                if (clipRect == null) {
                    clipRect = new RectF();
                }
                // Shifts boundRect into view-local coordinates. For example, a container at top
                // 200 and a bound of (0, 300, 1080, 1380) give a clip of (0, 100, 1080, 1180).
                clipRect.set(boundRect.left - containerRect.left, boundRect.top - containerRect.top,
                                boundRect.right - containerRect.left, boundRect.bottom - containerRect.top
                );
            }

            laidOut = true;
        }
    }

    /**
     * Tests items from topmost to bottom by mapping the point through each item's matrix into its
     * unrotated local space. On the first hit it moves that item to the end of beans, so it draws
     * on top, and returns the new last index. For example, a hit on index 0 of three items returns
     * 2. It returns -1 on a miss, and forPaint limits the search to TYPE_PICTURE items.
     */
    private int findBeanIndexAt(float x, float y, boolean forPaint) {
        if (beans == null) {
            return -1;
        }

        int size = beans.size();
        for (int i = size - 1; i >= 0; i--) {
            StickerItem bean = beans.get(i);
            // 图像涂抹参考
            if (forPaint && bean.getType() != TYPE_PICTURE) {
                continue;
            }
            float[] ps = new float[2];
            bean.getMatrix().mapPoints(ps, new float[]{x, y});
            if (bean.getRect().contains(ps[0], ps[1])) {
                // Because the list is reordered here, any index held from before the call may now
                // point at a different item.
                beans.remove(i);
                beans.addLast(bean);
                return size - 1;
            }
        }
        return -1;
    }


    private boolean touchable = true;


    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 不可触摸时不处理事件
        if (!touchable) {
            return false;
        }

        if (containerListener != null && event.getAction() == MotionEvent.ACTION_DOWN)
            containerListener.onTouchDown();

        // Before layout, or with no items, the only gesture is a tap that places placeholder text
        // when defaultTextEnabled is set.
        if (!laidOut || beans == null || beans.size() == 0) {
            if (defaultTextEnabled) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getRawX();
                        // Subtracting translationY keeps touch positions aligned with the item
                        // rects when the view has been shifted vertically.
                        touchY = event.getRawY() - getTranslationY();
                        pendingTap = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // determine if we've left the circle (thus losing a tap)
                        float newTouchX = event.getRawX();
                        float newTouchY = event.getRawY() - getTranslationY();

                        float dx = newTouchX - touchX;
                        float dy = newTouchY - touchY;
                        // Moving SPACING_SMALL or more on either axis turns the touch from a tap
                        // into a drag.
                        if (Math.abs(dx) >= Dimens.SPACING_SMALL
                                        || Math.abs(dy) >= Dimens.SPACING_SMALL) {
                            pendingTap = false;
                        }
                        break;
                    // UP, CANCEL and any other action end the tap. The placeholder is created at
                    // the down position, not at the lift position.
                    default:
                        if (pendingTap) {
                            addTextBean(new TextSticker(getResources().getString(R.string.default_string), touchX, touchY, defaultTextColor));
                        }
                        break;
                }

            }
            // If fullTouchable is false the DOWN is declined, so no more events arrive for that
            // gesture. The tap branch above can then only complete when fullTouchable is true.
            return fullTouchable;
        }

        // 判断条件
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // 第一根手指按下
                if (event.getPointerCount() == 1) {
                    touchX = event.getRawX();
                    touchY = event.getRawY() - getTranslationY();
                    showHandles = true;
                    hasDragStarted = false;
                    isBlankTouch = false;
                    // Path for when an item is already selected; its own handles are checked
                    // before any other item is hit-tested.
                    if (selectIndex >= 0 && selectIndex < beans.size()) {  //bean被选中的情况下
                        currentBean = beans.get(selectIndex);       //重新获取当前bean
                        //坐标系换算，将（touchX，touchY）换算成在currentBean上面的坐标（x，y）
                        float[] xy = new float[2];
                        // The item's matrix maps the screen touch into its unrotated local frame,
                        // so the rect and corner tests below work for rotated items too.
                        currentBean.getMatrix().mapPoints(xy, new float[]{touchX, touchY});
                        RectF rect = currentBean.getRect();
                        RectF colorRect = currentBean.getContentRect();
                        RectF brightnessRect = currentBean.getRotateRect();
                        RectF distanceRect = currentBean.getBorderRect();
                        RectF textDragRect = currentBean.getFlipRect();
                        // Distances from the local touch point to the rect's bottom-right corner
                        // (deltaX), top-left corner (deltaY) and bottom-left corner (dx). Each is
                        // compared with HANDLE_RADIUS plus SPACING_MEDIUM to decide a corner hit.
                        float deltaX = (float) Math.sqrt((xy[0] - rect.right) * (xy[0] - rect.right) + (xy[1] - rect.bottom) * (xy[1] - rect.bottom));
                        float deltaY = (float) Math.sqrt((xy[0] - rect.left) * (xy[0] - rect.left) + (xy[1] - rect.top) * (xy[1] - rect.top));
                        float dx = (float) Math.sqrt((xy[0] - rect.left) * (xy[0] - rect.left) + (xy[1] - rect.bottom) * (xy[1] - rect.bottom));
                        // In paint mode, a touch inside the selected item starts a stroke (when
                        // canPaint allows it). Otherwise a picture under the finger becomes the
                        // selection and the settings listener is notified.
                        if (paintMode) {
                            //遍历所有的bean，是否需要移动到最上层
                            if (rect.contains(xy[0], xy[1])) {
                                if (canPaint) {
                                    isDragging = true;
                                    hasMoved = false;
                                    showPaintCircle = false;
                                    if (currentBean instanceof EmojiSticker) {
                                        ((EmojiSticker) currentBean).beginStroke(touchX - rect.left, touchY - rect.top);
                                    } else if (currentBean instanceof ImageLayer) {
                                        ((ImageLayer) currentBean).beginStroke(touchX - rect.left, touchY - rect.top);
                                    }
                                }
                                currentBean.setVisible(true);
                                touchMode = TOUCH_MODE_NONE;
                                requestRedraw();
                                return true;
                            }

                            // 判断当前点击点是否在图片内
                            int index = findBeanIndexAt(touchX, touchY, true);
                            if (index != -1) {
                                selectIndex = index;
                                currentBean = beans.get(selectIndex);
                                currentBean.setVisible(true);
                                requestRedraw();
                                touchMode = TOUCH_MODE_NONE;
                                if (stickerEditSettingListener != null) {
                                    stickerEditSettingListener.onApply(currentBean);
                                }
                                return true;
                            }
                            // A miss in paint mode hides the handles and falls through to return
                            // fullTouchable.
                            touchMode = TOUCH_MODE_NONE;
                            showHandles = false;
                        } else if (rect.contains(xy[0], xy[1])) {
                            if (deltaX <= EmojiSticker.HANDLE_RADIUS + Dimens.SPACING_MEDIUM) {    //如果点在handle按钮上面
                                touchMode = TOUCH_MODE_SCALE;
                            } else if (deltaY <= EmojiSticker.HANDLE_RADIUS + Dimens.SPACING_MEDIUM) {
                                isRotating = true;
                            } else if (hasSetting && dx <= EmojiSticker.HANDLE_RADIUS + Dimens.SPACING_MEDIUM) {
                                isFlipCorner = true;
                            } else if (colorRect.contains(xy[0], xy[1])) {
                                touchMode = TOUCH_MODE_SATURATION;
                            } else if (brightnessRect.contains(xy[0], xy[1])) {
                                touchMode = TOUCH_MODE_ROUNDNESS;
                            } else if (distanceRect.contains(xy[0], xy[1])) {
                                touchMode = TOUCH_MODE_MOVE_IMG;
                            } else if (textDragRect.contains(xy[0], xy[1])) {
                                touchMode = TOUCH_MODE_MOVE_TEXT;
                            } else {    //图片内部事件
                                touchMode = TOUCH_MODE_BITMAP;
                                touchStarted = true;
                                isBlankTouch = true;
                                if (itemSelectedListener != null) {
                                    itemSelectedListener.onSelected();
                                }
                            }
                            requestRedraw();
                            currentBean.setVisible(true);
                            // Snapshot taken before any movement, used as the target if the item
                            // is dragged fully outside the bound.
                            originRect.set(currentBean.getRect());
                            if (containerListener != null)
                                containerListener.onBeanSelected(currentBean);
                            return true;
                        } else {
                            if (deltaX <= EmojiSticker.HANDLE_RADIUS + Dimens.SPACING_MEDIUM) {    //如果点在handle按钮上面
                                currentBean.setVisible(true);
                                requestRedraw();

                                touchMode = TOUCH_MODE_SCALE;
                                return true;
                            } else if (hasSetting && dx <= EmojiSticker.HANDLE_RADIUS + Dimens.SPACING_MEDIUM) {
                                currentBean.setVisible(true);
                                requestRedraw();
                                isFlipCorner = true;
                                return true;
                            } else if (deltaY <= EmojiSticker.HANDLE_RADIUS + Dimens.SPACING_MEDIUM) {
                                currentBean.setVisible(true);
                                requestRedraw();
                                isRotating = true;
                                return true;
                            } else if (colorRect.contains(xy[0], xy[1])) {
                                currentBean.setVisible(true);
                                requestRedraw();
                                touchMode = TOUCH_MODE_SATURATION;
                                return true;
                            } else if (brightnessRect.contains(xy[0], xy[1])) {
                                currentBean.setVisible(true);
                                requestRedraw();
                                touchMode = TOUCH_MODE_ROUNDNESS;
                                return true;
                            } else if (distanceRect.contains(xy[0], xy[1])) {
                                currentBean.setVisible(true);
                                requestRedraw();
                                touchMode = TOUCH_MODE_MOVE_IMG;
                                return true;
                            } else if (textDragRect.contains(xy[0], xy[1])) {
                                currentBean.setVisible(true);
                                requestRedraw();
                                touchMode = TOUCH_MODE_MOVE_TEXT;
                                return true;
                            }
                            //查看当前点击的点是否在bean集合中的任一bean中
                            int index = findBeanIndexAt(touchX, touchY, false);
                            if (index != -1) {
                                touchStarted = true;
                                touchMode = TOUCH_MODE_BITMAP;    //如果在bean中，则进入拖动模式
                                selectIndex = index;
                                currentBean = beans.get(selectIndex);
                                currentBean.setVisible(true);
                                originRect.set(currentBean.getRect());
                                requestRedraw();
                                if (itemSelectedListener != null) {
                                    itemSelectedListener.onSelected();
                                }
                                if (containerListener != null)
                                    containerListener.onBeanSelected(currentBean);
                                return true;
                            }
                            // Blank touch: hides handles and keeps pendingTap so the release can
                            // move the placeholder text here.
                            touchMode = TOUCH_MODE_NONE;
                            showHandles = false;
                            pendingTap = true;  //等待点击事件的发生
                            if (containerListener != null)
                                containerListener.onBlankTouched();
                            break;
                        }

                    } else {  //没有bean被选中的情况下
                        // With nothing selected, a hit on any item selects it and starts a move
                        // drag.
                        int index = findBeanIndexAt(touchX, touchY, false);
                        if (index != -1) {
                            touchStarted = true;
                            touchMode = TOUCH_MODE_BITMAP;
                            selectIndex = index;
                            currentBean = beans.get(selectIndex);
                            currentBean.setVisible(true);
                            originRect.set(currentBean.getRect());
                            requestRedraw();
                            if (itemSelectedListener != null) {
                                itemSelectedListener.onSelected();
                            }
                            if (containerListener != null)
                                containerListener.onBeanSelected(currentBean);
                            return true;
                        }
                        touchMode = TOUCH_MODE_NONE;
                        showHandles = false;
                        pendingTap = true;  //等待点击事件的发生
                        if (containerListener != null)
                            containerListener.onBlankTouched();
                    }

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 第二根手指按下
                lastPinchDistance = getPinchDistance(event);
                lastPinchAngle = getPinchAngle(event);

                // getX and getY are view-local, so adding the container origin brings the first
                // finger into item-rect coordinates for the hit test.
                float x = event.getX(0) + containerRect.left;
                float y = event.getY(0) + containerRect.top;
                int index = findBeanIndexAt(x, y, false);
                if (index != -1) {
                    // The first finger selects the item that will be pinched; if it is on no item,
                    // the pinch does nothing.
                    touchMode = TOUCH_MODE_ZOOM;
                    touchStarted = true;
                    selectIndex = index;
                    currentBean = beans.get(selectIndex);
                    currentBean.setVisible(true);
                    originRect.set(currentBean.getRect());
                    requestRedraw();
                    return true;
                }
                // 手指没有点击控件区域
                touchMode = TOUCH_MODE_NONE;
                showHandles = false;
                requestRedraw();
                break;
            case MotionEvent.ACTION_MOVE:
                // 拖动
                float pinchAngle;
                float pinchDistance;
                // Pinching applies only in zoom mode with two or more fingers and outside paint
                // mode.
                if (!paintMode && event.getPointerCount() > 1 && touchMode == TOUCH_MODE_ZOOM) {
                    pinchDistance = getPinchDistance(event);

                    // The first pinch move must change the span by more than the touch slop. After
                    // that touchStarted is false and every move is applied.
                    if (touchStarted
                                    && Math.abs((pinchDistance - lastPinchDistance)) <= ViewConfiguration.getTouchSlop())
                        return true;
                    if (containerListener != null) containerListener.onDragStarted();
                    touchStarted = false;

                    pinchAngle = getPinchAngle(event);
                    // deltaAngle is in degrees, and deltaScale is the span ratio since the last
                    // move. For example, a span going from 200 to 220 pixels scales the item by
                    // 1.1.
                    float deltaAngle = (pinchAngle - lastPinchAngle);
                    float deltaScale = pinchDistance / lastPinchDistance;

                    currentBean.rotate(deltaAngle);
                    currentBean.scale(deltaScale);

                    lastPinchAngle = getPinchAngle(event);
                    lastPinchDistance = pinchDistance;
                    requestRedraw();
                    return true;
                } else {
                    // determine if we've left the circle (thus losing a tap)
                    float newTouchX = event.getRawX();
                    float newTouchY = event.getRawY() - getTranslationY();

                    float dx = newTouchX - touchX;
                    float dy = newTouchY - touchY;

                    // 本次拖动行为还未开始且移动距离不足时忽略
                    if (!hasDragStarted && !(Math.abs(dx) >= Dimens.SPACING_SMALL)
                                    && !(Math.abs(dy) >= Dimens.SPACING_SMALL)) {
                        break;
                    }
                    hasDragStarted = true;

                    // 涂抹模式
                    if (paintMode && isDragging) {
                        hasMoved = true;
                        showPaintCircle = true;
                        RectF rect = currentBean.getRect();
                        if (currentBean instanceof EmojiSticker) {
                            ((EmojiSticker) currentBean).addQuadStroke(touchX - rect.left, touchY - rect.top,
                                            newTouchX - rect.left, newTouchY - rect.top);
                        } else if (currentBean instanceof ImageLayer) {
                            ((ImageLayer) currentBean).addQuadStroke(touchX - rect.left, touchY - rect.top,
                                            newTouchX - rect.left, newTouchY - rect.top);
                        }
                        touchX = newTouchX;
                        touchY = newTouchY;
                        requestRedraw();
                        break;
                    }

                    // Any applied move cancels the pending corner actions, so delete and
                    // paint-mode entry only happen on a still tap.
                    isRotating = false;
                    isFlipCorner = false;
                    if (touchMode == TOUCH_MODE_BITMAP) {
                        if (containerListener != null)
                            containerListener.onDragStarted();
                        touchStarted = false;
                        pendingTap = false;
                        // Moves by the raw screen delta, then checks whether the item has left the
                        // bound entirely.
                        currentBean.translate(dx, dy);
                        needsBoundClamp = isOutsideBound(currentBean.getRect());
                        touchX = newTouchX;
                        touchY = newTouchY;
                        requestRedraw();
                    } else if (touchMode == TOUCH_MODE_SCALE) {
                        if (containerListener != null)
                            containerListener.onDragStarted();
                        touchStarted = false;
                        pendingTap = false;
                        // Passes the previous and new screen points, so the item derives the
                        // rotation and scale change from the finger's path around it.
                        currentBean.rotateAndScale(touchX, touchY, newTouchX, newTouchY);
                        touchX = newTouchX;
                        touchY = newTouchY;
                        requestRedraw();
                    } else if (touchMode == TOUCH_MODE_SATURATION) {
                        if (containerListener != null)
                            containerListener.onDragStarted();
                        touchStarted = false;
                        pendingTap = false;

                        // Both points are mapped into the item's local frame, so the horizontal
                        // change passed to setAlpha is measured along the item's own x axis
                        // whatever its rotation.
                        float[] floats = new float[2];
                        currentBean.getMatrix().mapPoints(floats, new float[]{touchX, touchY});
                        float[] floats2 = new float[2];
                        currentBean.getMatrix().mapPoints(floats2, new float[]{newTouchX, newTouchY});

                        float dx2 = floats2[0] - floats[0];
                        currentBean.setAlpha(dx2);
                        touchX = newTouchX;
                        touchY = newTouchY;
                        requestRedraw();
                    } else if (touchMode == TOUCH_MODE_ROUNDNESS) {
                        if (containerListener != null)
                            containerListener.onDragStarted();
                        touchStarted = false;
                        pendingTap = false;
                        float[] floats = new float[2];
                        currentBean.getMatrix().mapPoints(floats, new float[]{touchX, touchY});

                        float[] floats2 = new float[2];
                        currentBean.getMatrix().mapPoints(floats2, new float[]{newTouchX, newTouchY});

                        // Same mapping as above; the local x change drives setRoundness.
                        float dx2 = floats2[0] - floats[0];
                        currentBean.setRoundness(dx2);
                        touchX = newTouchX;
                        touchY = newTouchY;
                        requestRedraw();
                    } else if (touchMode == TOUCH_MODE_MOVE_IMG) {
                        if (containerListener != null)
                            containerListener.onDragStarted();
                        touchStarted = false;
                        pendingTap = false;

                        float[] floats = new float[2];
                        currentBean.getMatrix().mapPoints(floats, new float[]{touchX, touchY});

                        float[] floats2 = new float[2];
                        currentBean.getMatrix().mapPoints(floats2, new float[]{newTouchX, newTouchY});

                        // Here the local y change drives setSpacing.
                        float dy2 = floats2[1] - floats[1];
                        currentBean.setSpacing(dy2);
                        touchX = newTouchX;
                        touchY = newTouchY;
                        requestRedraw();
                    } else if (touchMode == TOUCH_MODE_MOVE_TEXT) {
                        if (containerListener != null)
                            containerListener.onDragStarted();
                        touchStarted = false;
                        pendingTap = false;

                        float[] floats = new float[2];
                        currentBean.getMatrix().mapPoints(floats, new float[]{touchX, touchY});

                        float[] floats2 = new float[2];
                        currentBean.getMatrix().mapPoints(floats2, new float[]{newTouchX, newTouchY});

                        // The local y change drives setLetterSpacing.
                        float dy2 = floats2[1] - floats[1];
                        currentBean.setLetterSpacing(dy2);

                        touchX = newTouchX;
                        touchY = newTouchY;
                        requestRedraw();
                    }
                }
                break;
            // All three actions settle the gesture, so lifting one finger of a pinch ends it even
            // though another finger is still down.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:

            case MotionEvent.ACTION_CANCEL:
                // Any item gesture counts as handled; otherwise the result falls back to
                // fullTouchable.
                boolean isHandled = fullTouchable;

                if (touchMode == TOUCH_MODE_BITMAP || touchMode == TOUCH_MODE_SCALE ||
                                touchMode == TOUCH_MODE_SATURATION || touchMode == TOUCH_MODE_ROUNDNESS
                                || touchMode == TOUCH_MODE_MOVE_IMG || touchMode == TOUCH_MODE_MOVE_TEXT
                                || touchMode == TOUCH_MODE_ZOOM) {
                    isHandled = true;
                }

                if (currentBean != null)
                    currentBean.setVisible(false);

                // A still tap on the top-left corner removes the selected item.
                if (isRotating) {
                    isRotating = false;
                    removeBeanAt(selectIndex);
                }

                // 进入涂抹模式
                if (isFlipCorner && currentBean.getType() == TYPE_PICTURE) {
                    isFlipCorner = false;
                    paintMode = true;
                    if (stickerEditListener != null) stickerEditListener.onReady();
                }

                // touchStarted is still true only when no move was applied, so this is a tap on an
                // item. Tapping anything other than the placeholder itself clears the placeholder
                // texts before onBeanReleased.
                if (event.getPointerCount() == 1 && touchStarted) {
                    if (defaultTextEnabled && (getCurrentBean() == null
                                    || !(getCurrentBean() instanceof TextSticker)
                                    || !getResources().getString(R.string.default_string).equals(((TextSticker) currentBean).getText()))) {
                        removeDefaultTexts();
                    }

                    if (containerListener != null) {
                        containerListener.onBeanReleased(currentBean, isBlankTouch);
                        // Only set when a container listener exists. Outside paint mode it is
                        // replaced by TOUCH_MODE_NONE a few steps later.
                        touchMode = TOUCH_MODE_DELETE;
                    }
                }

                //如果默认文字为true
                if (defaultTextEnabled
                                && event.getPointerCount() == 1
                                //开始点击事件
                                && pendingTap
                                //bound为null或者包含触摸点
                                && (boundRect == null || (boundRect != null && boundRect.contains(touchX, touchY)))
                        ) {
                    // A blank tap inside the bound moves the placeholder: if the selected item is
                    // the placeholder it is removed by index; otherwise every placeholder is
                    // removed. In both cases a new one is added at the tap point.
                    if (getCurrentBean() != null && getCurrentBean() instanceof TextSticker && getResources().getString(R.string.default_string).equals(((TextSticker) currentBean).getText())) {
                        beans.remove(selectIndex);
                        addTextBean(new TextSticker(getResources().getString(R.string.default_string), touchX, touchY, defaultTextColor));
                    } else {
                        removeDefaultTexts();
                        addTextBean(new TextSticker(getResources().getString(R.string.default_string), touchX, touchY, defaultTextColor));
                    }
                }

                // Sent only for gestures that were item drags, scales, adjustments or pinches.
                if (containerListener != null && isHandled)
                    containerListener.onDragFinished();

                // An item released fully outside the bound animates back toward where it was at
                // touch down.
                if (boundRect != null && !drawBitmapOnly && needsBoundClamp) {
                    animateBackTo(currentBean.getRect());
                }

                needsBoundClamp = false;
                hasDragStarted = false;
                touchStarted = false;
                pendingTap = false;
                // Paint mode keeps its touchMode. A stroke is committed only if it received at
                // least one segment, and the settings listener is then asked to refresh.
                if (!paintMode) {
                    touchMode = TOUCH_MODE_NONE;
                } else if (isDragging && hasMoved) {
                    showPaintCircle = false;
                    if (currentBean instanceof EmojiSticker) {
                        ((EmojiSticker) currentBean).commitStroke();
                    } else if (currentBean instanceof ImageLayer) {
                        ((ImageLayer) currentBean).commitStroke();
                    }
                    if (stickerEditSettingListener != null)
                        stickerEditSettingListener.onRefresh();
                }
                isDragging = false;
                requestRedraw();

                // Reports whether the gesture was one of the item modes, or fullTouchable
                // otherwise.
                return isHandled;
        }

        // Reached after a MOVE or an unhandled DOWN; whether the view keeps the gesture depends on
        // fullTouchable.
        return fullTouchable;
    }

    /**
     * Set after the first move past SPACING_SMALL and cleared on touch down and on release.
     */
    private boolean hasDragStarted = false;

    /**
     * 领域全面触摸时，
     * 控制点击是否能将事件分发给下层view
     * true 则事件不能继续分发给下层View
     * false 则事件继续进行分发
     */
    private boolean fullTouchable = false;

    public void setFullTouchable(boolean full) {
        this.fullTouchable = full;
    }

    /**
     * White unless setDefaultTextColor picks black for a light background.
     */
    private int defaultTextColor = Color.WHITE;

    public void setTextColor(int color) {
        this.textPaint.setColor(color);
    }

    /**
     * Updated after each applied pinch move, so the scale and rotation deltas are per move, not
     * per gesture.
     */
    float lastPinchDistance = 1f;
    float lastPinchAngle = 0;

    /**
     * True only when the rect lies wholly outside, with no overlap; touching edges count as
     * outside. For example, a rect whose right edge equals the bound's left edge is outside.
     * containerRect is used when boundRect is null or empty.
     */
    private boolean isOutsideBound(RectF rect) {
        RectF outer = (boundRect != null && !boundRect.isEmpty()) ? boundRect : containerRect;
        return (outer.top >= rect.bottom || outer.bottom <= rect.top ||
                        outer.left >= rect.right || outer.right <= rect.left);
    }

    /**
     * Recycles and drops every item lying fully outside the bound, then clears the selection.
     */
    private void removeOutsideBeans() {
        if (beans == null || beans.isEmpty()) {
            return;
        }

        Iterator<StickerItem> it = beans.iterator();
        while (it.hasNext()) {
            StickerItem bean = it.next();
            if (isOutsideBound(bean.getRect())) {
                it.remove();
                bean.recycle();
            }
        }
        selectIndex = -1;
    }

    /**
     * Works out the offset from the released centre to the touch-down centre and eases the item
     * back over 100 ms. For example, origin centre (500,500) and release centre (1500,500) give dx
     * of -1000. At an animated value of 0.5, setRect receives originRect with offsets -500 and 0.
     */
    private void animateBackTo(RectF start) {
        final float dx = originRect.centerX() - start.centerX();
        final float dy = originRect.centerY() - start.centerY();

        currentBean.getBoundsRect().offset(dx, dy);
        snapAnimator = ValueAnimator.ofFloat(1f, 0f);
        snapAnimator.setDuration(100);
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A mode other than NONE turns off clipping in onDraw, so the item stays visible
                // outside the bound while it returns.
                touchMode = TOUCH_MODE_SNAP_BACK;
                float fraction = (Float) animation.getAnimatedValue();
                float offset = fraction * dx;
                currentBean.setRect(originRect, offset, fraction * dy);
                requestRedraw();
            }
        });
        snapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel the item is given the full offset relative to originRect.
                touchMode = TOUCH_MODE_NONE;
                currentBean.setRect(originRect, dx, dy);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                touchMode = TOUCH_MODE_NONE;
            }
        });

        snapAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = beans.size();
        if (size == 0) {
            return;
        }

        //unSelected
        for (int i = 0; i < size; i++) {
            if (i == selectIndex) {
                continue;
            }

            StickerItem bean = beans.get(i);
            if (bean.isFlipped()) continue;
            RectF rect = bean.getRect();
            scratchRect.left = rect.left - containerRect.left;
            scratchRect.top = rect.top - containerRect.top;
            scratchRect.right = rect.right - containerRect.left;
            scratchRect.bottom = rect.bottom - containerRect.top;

            // Clipping to the bound applies only when no gesture is active, so items being dragged
            // or pinched show outside it.
            int rc = canvas.save();
            if (clipRect != null && touchMode == TOUCH_MODE_NONE) {
                canvas.clipRect(clipRect);
            }
            // Rotates around the item's centre so the unrotated rect is drawn at the item's angle.
            canvas.rotate(bean.getRotation(), scratchRect.centerX(), scratchRect.centerY());

            if (bean.getType() == TYPE_PICTURE) {
                // Pictures get their hue, saturation, brightness and fade filter; other items draw
                // with no filter.
                bitmapPaint.setColorFilter(buildColorFilter((EmojiSticker) bean));
            } else {
                bitmapPaint.setColorFilter(null);
            }

            Bitmap bitmap = bean.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // The shader matrix stretches the bitmap to fill the rect. For example, a 200x100
                // bitmap in a 400x300 rect scales by 2 horizontally and 3 vertically, then shifts
                // to the rect's top-left.
                BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.postScale(scratchRect.width() / bitmap.getWidth(), scratchRect.height() / bitmap.getHeight());
                matrix.postTranslate(scratchRect.left, scratchRect.top);
                bitmapShader.setLocalMatrix(matrix);
                bitmapPaint.setShader(bitmapShader);
                canvas.drawRect(scratchRect, bitmapPaint);
            }
            canvas.restoreToCount(rc);
        }

        // selected
        if (selectIndex >= size || selectIndex < 0) {
            return;
        }
        StickerItem bean = beans.get(selectIndex);
        if (bean.isFlipped()) return;

        RectF rect = bean.getRect();
        RectF rotateRect = bean.getDeleteRect();
        RectF closeRect = bean.getCloseRect();
        RectF scaleRect = bean.getScaleRect();
        RectF colorRect = bean.getContentRect();
        RectF brightnessRect = bean.getRotateRect();
        RectF distanceRect = bean.getBorderRect();
        RectF textDragRect = bean.getFlipRect();
        scratchRect.left = rect.left - containerRect.left;
        scratchRect.top = rect.top - containerRect.top;
        scratchRect.right = rect.right - containerRect.left;
        scratchRect.bottom = rect.bottom - containerRect.top;

        int rc = canvas.save();
        if (clipRect != null && touchMode == TOUCH_MODE_NONE) {
            canvas.clipRect(clipRect);
        }
        // Draws the bitmap unrotated into bitmapRect instead of the item's rect.
        if (drawBitmapOnly) {
            Bitmap bitmap = bean.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
            }
        } else {
            canvas.rotate(bean.getRotation(), scratchRect.centerX(), scratchRect.centerY());
            if (bean.getType() == TYPE_PICTURE) {
                bitmapPaint.setColorFilter(buildColorFilter((EmojiSticker) bean));
            } else {
                bitmapPaint.setColorFilter(null);
            }

            Bitmap bitmap = bean.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.postScale(scratchRect.width() / bitmap.getWidth(), scratchRect.height() / bitmap.getHeight());
                matrix.postTranslate(scratchRect.left, scratchRect.top);
                bitmapShader.setLocalMatrix(matrix);
                bitmapPaint.setShader(bitmapShader);
                canvas.drawRect(scratchRect, bitmapPaint);
            }

        }
        canvas.restoreToCount(rc);

        // handling
        if (paintMode) {
            if (bean.getType() == TYPE_PICTURE) {
                rc = canvas.save();
                canvas.rotate(bean.getRotation(), scratchRect.centerX(), scratchRect.centerY());
                boundPaint.setPathEffect(dashEffectSmall);
                canvas.drawRect(scratchRect, boundPaint);
                boundPaint.setPathEffect(null);
                canvas.restoreToCount(rc);
            }
        } else if (showHandles && touchMode != TOUCH_MODE_ZOOM) {
            rc = canvas.save();
            canvas.rotate(bean.getRotation(), scratchRect.centerX(), scratchRect.centerY());
            canvas.drawRect(scratchRect, boundPaint);
            // Icons follow the item's rects: rotateIcon in the delete rect, editIcon in the close
            // rect and closeIcon in the scale rect. Adding 0.5 before the int cast rounds positive
            // coordinates, for example 10.6 becomes 11.
            if (touchMode == TOUCH_MODE_SCALE) {     //正在缩放bean
                /**
                 * 绘制图标，将其范围定义在rotateRect的范围内
                 */
                rotateIcon.setBounds(
                                (int) (rotateRect.left - containerRect.left + 0.5f),
                                (int) (rotateRect.top - containerRect.top + 0.5f),
                                (int) (rotateRect.right - containerRect.left + 0.5f),
                                (int) (rotateRect.bottom - containerRect.top + 0.5f));
                rotateIcon.draw(canvas);
            } else if (touchMode == TOUCH_MODE_SATURATION || touchMode == TOUCH_MODE_ROUNDNESS) {   //正在进行不饱和度和亮度调整
                dragRotateIcon.setBounds(
                                (int) (colorRect.left - containerRect.left + 0.5f),
                                (int) (colorRect.top - containerRect.top + 0.5f),
                                (int) (colorRect.right - containerRect.left + 0.5f),
                                (int) (colorRect.bottom - containerRect.top + 0.5f));
                dragRotateIcon.draw(canvas);
                dragRotateIconBottom.setBounds(
                                (int) (brightnessRect.left - containerRect.left + 0.5f),
                                (int) (brightnessRect.top - containerRect.top + 0.5f),
                                (int) (brightnessRect.right - containerRect.left + 0.5f),
                                (int) (brightnessRect.bottom - containerRect.top + 0.5f));
                dragRotateIconBottom.draw(canvas);
            } else if (touchMode == TOUCH_MODE_MOVE_IMG || touchMode == TOUCH_MODE_MOVE_TEXT) {  //移动text
                dragIcon.setBounds(
                                (int) (distanceRect.left - containerRect.left + 0.5f),
                                (int) (distanceRect.top - containerRect.top + 0.5f),
                                (int) (distanceRect.right - containerRect.left + 0.5f),
                                (int) (distanceRect.bottom - containerRect.top + 0.5f));
                dragIcon.draw(canvas);
                dragIconBottom.setBounds(
                                (int) (textDragRect.left - containerRect.left + 0.5f),
                                (int) (textDragRect.top - containerRect.top + 0.5f),
                                (int) (textDragRect.right - containerRect.left + 0.5f),
                                (int) (textDragRect.bottom - containerRect.top + 0.5f));
                dragIconBottom.draw(canvas);
            } else {    //bean未进行操作的情况下，绘制所有操作图标
                rotateIcon.setBounds(
                                (int) (rotateRect.left - containerRect.left + 0.5f),
                                (int) (rotateRect.top - containerRect.top + 0.5f),
                                (int) (rotateRect.right - containerRect.left + 0.5f),
                                (int) (rotateRect.bottom - containerRect.top + 0.5f));
                rotateIcon.draw(canvas);
                if (hasSetting && bean.getType() == TYPE_PICTURE) {
                    editIcon.setBounds(
                                    (int) (closeRect.left - containerRect.left + 0.5f),
                                    (int) (closeRect.top - containerRect.top + 0.5f),
                                    (int) (closeRect.right - containerRect.left + 0.5f),
                                    (int) (closeRect.bottom - containerRect.top + 0.5f));
                    editIcon.draw(canvas);
                }
                closeIcon.setBounds(
                                (int) (scaleRect.left - containerRect.left + 0.5f),
                                (int) (scaleRect.top - containerRect.top + 0.5f),
                                (int) (scaleRect.right - containerRect.left + 0.5f),
                                (int) (scaleRect.bottom - containerRect.top + 0.5f));
                closeIcon.draw(canvas);
                if (bean.getType() != TYPE_TEXT) {
                    dragRotateIcon.setBounds(
                                    (int) (colorRect.left - containerRect.left + 0.5f),
                                    (int) (colorRect.top - containerRect.top + 0.5f),
                                    (int) (colorRect.right - containerRect.left + 0.5f),
                                    (int) (colorRect.bottom - containerRect.top + 0.5f));
                    dragRotateIcon.draw(canvas);
                    dragRotateIconBottom.setBounds(
                                    (int) (brightnessRect.left - containerRect.left + 0.5f),
                                    (int) (brightnessRect.top - containerRect.top + 0.5f),
                                    (int) (brightnessRect.right - containerRect.left + 0.5f),
                                    (int) (brightnessRect.bottom - containerRect.top + 0.5f));
                    dragRotateIconBottom.draw(canvas);
                    dragIcon.setBounds(
                                    (int) (distanceRect.left - containerRect.left + 0.5f),
                                    (int) (distanceRect.top - containerRect.top + 0.5f),
                                    (int) (distanceRect.right - containerRect.left + 0.5f),
                                    (int) (distanceRect.bottom - containerRect.top + 0.5f));
                    dragIcon.draw(canvas);
                    dragIconBottom.setBounds(
                                    (int) (textDragRect.left - containerRect.left + 0.5f),
                                    (int) (textDragRect.top - containerRect.top + 0.5f),
                                    (int) (textDragRect.right - containerRect.left + 0.5f),
                                    (int) (textDragRect.bottom - containerRect.top + 0.5f));
                    dragIconBottom.draw(canvas);
                }
            }
            canvas.restoreToCount(rc);
        }

        // Brush circles are drawn only for EmojiSticker or ImageLayer items, sized by that item's
        // stroke radius.
        if (bean instanceof EmojiSticker) {
            drawPaintCircle(canvas, ((EmojiSticker) bean).getStrokeRadius());
            drawTouchCircle(canvas, ((EmojiSticker) bean).getStrokeRadius());
        } else if (bean instanceof ImageLayer) {
            drawPaintCircle(canvas, ((ImageLayer) bean).getStrokeRadius());
            drawTouchCircle(canvas, ((ImageLayer) bean).getStrokeRadius());
        }
    }


    //根据EmojiSticker的调整参数构建颜色滤镜
    public ColorMatrixColorFilter buildColorFilter(EmojiSticker bean) {
        ColorMatrixColorFilter filter;
        if (bean.isShowOriginal()) {    //原始图片
            bean.getAdjust();

            ColorMatrix hueMatrix = new ColorMatrix();
            // setRotate resets the matrix on each call, so these three calls with 0 degrees leave
            // it identity.
            hueMatrix.setRotate(0, 0);
            hueMatrix.setRotate(1, 0);
            hueMatrix.setRotate(2, 0);

            ColorMatrix saturationMatrix = new ColorMatrix();    // 饱和度
            saturationMatrix.setSaturation(1);

            // x' = x * a + b;
            ColorMatrix brightMatrix = new ColorMatrix();        // 亮度
            brightMatrix.setScale(1, 1, 1, 1);

            ColorMatrix blendMatrix = new ColorMatrix();
            blendMatrix.postConcat(hueMatrix);
            blendMatrix.postConcat(saturationMatrix);
            blendMatrix.postConcat(brightMatrix);

            filter = new ColorMatrixColorFilter(blendMatrix);
        } else {
            ImageLayer.ColorAdjust adjust = bean.getAdjust();

            ColorMatrix hueMatrix = new ColorMatrix();
            hueMatrix.setRotate(0, adjust.hue);
            ColorMatrix axisMatrix = new ColorMatrix();
            // setRotate overwrites the matrix, so each axis rotation is built in axisMatrix and
            // then appended to hueMatrix.
            axisMatrix.setRotate(1, adjust.hue);
            hueMatrix.postConcat(axisMatrix);
            axisMatrix.setRotate(2, adjust.hue);
            hueMatrix.postConcat(axisMatrix);

            ColorMatrix saturationMatrix = new ColorMatrix();    // 饱和度
            saturationMatrix.setSaturation(adjust.saturation);

            // x' = x * a + b;
            ColorMatrix brightMatrix = new ColorMatrix();
            brightMatrix.setScale(adjust.brightness, adjust.brightness, adjust.brightness, 1.0f - adjust.fade);

            ColorMatrix blendMatrix = new ColorMatrix();
            blendMatrix.postConcat(hueMatrix);
            blendMatrix.postConcat(saturationMatrix);
            blendMatrix.postConcat(brightMatrix);

            filter = new ColorMatrixColorFilter(blendMatrix);
        }

        return filter;
    }

    /**
     * Brush-width preview centred on the bound, or on the container when no bound is set, shown
     * while drawPaintWidthCircle is on.
     */
    private void drawPaintCircle(Canvas canvas, float radius) {
        if (drawPaintWidthCircle) {
            RectF rect = boundRect == null ? containerRect : boundRect;
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, shadePaint);
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, whiteStrokePaint);
        }
    }

    /**
     * Ring at the last touch point, converted to view-local coordinates, shown while a paint
     * stroke is moving.
     */
    private void drawTouchCircle(Canvas canvas, float radius) {

        if (showPaintCircle) {
            canvas.drawCircle(touchX - containerRect.left, touchY - containerRect.top, radius, whiteStrokePaint);
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public void requestRedraw() {
        if (!handler.hasMessages(ViewHandler.MSG_REQUEST_REDRAW)) {
            handler.sendEmptyMessage(ViewHandler.MSG_REQUEST_REDRAW);
        }
    }

    /**
     * Acts on the currentBean field, which is the last item touched, not on the item at
     * selectIndex.
     */
    public void rotateCurrentBean(float degrees) {
        if (currentBean != null) {
            currentBean.rotate(degrees);
            requestRedraw();
        }
    }

    /**
     * Passes the flag to the item with a fixed value of 1.0f and repaints.
     */
    public void setCurrentVisible(boolean visible) {
        if (currentBean != null) {
            currentBean.setAnimating(visible, 1.0f);
            requestRedraw();
        }
    }

    /**
     * Only an ImageLayer gets the new content. Returns its index in sourceBeans, or -1 otherwise.
     */
    public int replaceCurrentBitmap(final Bitmap bitmap) {
        int replaceIndex = -1;
        if (currentBean instanceof ImageLayer) {
            ((ImageLayer) currentBean).setContent(bitmap);
            requestRedraw();
            replaceIndex = getCurrentSelectSrcIndex();
        }
        return replaceIndex;
    }

    private boolean hasSetting = true;

    public void setHaveSetting(boolean have) {
        this.hasSetting = have;
    }

    /**
     * The full range from 0 to 1.
     */
    public void addImageBean(Bitmap bitmap, RectF rect) {
        addImageBeanWithRange(bitmap, rect, 0f, 1f);
    }

    /**
     * The new layer goes on top, is recorded in both lists and becomes the selection with handles
     * shown.
     */
    public void addImageBeanWithRange(Bitmap bitmap, RectF rect, float rangeStart, float rangeEnd) {
        ImageLayer sourceBean = new ImageLayer(rect, bitmap, rangeStart, rangeEnd);
        beans.addLast(sourceBean);
        sourceBeans.addLast(sourceBean);
        selectIndex = beans.size() - 1;
        showHandles = true;
        requestRedraw();
        if (containerListener != null)
            containerListener.onBeanAdded(sourceBean);
    }

    /**
     * The sticker is sized against the bound when one is set, otherwise against the container,
     * which must have been laid out first.
     */
    public void addEmojiBean(EmojiBean bean) {
        EmojiSticker sticker = new EmojiSticker(boundRect == null ? containerRect : boundRect, bean);
        beans.addLast(sticker);
        sourceBeans.addLast(sticker);
        selectIndex = beans.size() - 1;
        showHandles = true;
        requestRedraw();
        if (containerListener != null)
            containerListener.onBeanAdded(sticker);
    }

    /**
     * Out-of-range indexes change nothing but still call onBeanRemoved, with a null item. In
     * placeholder mode, removing the last text item adds a new placeholder, whose add path
     * triggers the redraw.
     */
    public void removeBeanAt(int index) {
        StickerItem bean = null;
        if (index < beans.size() && index >= 0) {
            bean = beans.remove(index);
            sourceBeans.remove(bean);
            bean.recycle();
            selectIndex = -1;
            if (defaultTextEnabled) {
                boolean haveText = false;
                for (StickerItem beanItem : beans) {
                    if (beanItem.getType() == TYPE_TEXT) {
                        haveText = true;
                        break;
                    }
                }
                if (!haveText) {
                    addDefaultText();
                }
            } else {
                requestRedraw();
            }
        }

        if (containerListener != null)
            containerListener.onBeanRemoved(index, bean);
    }

    /**
     * Recycles and drops the item from beans only, with no listener callback; nothing happens if
     * it is not present.
     */
    public void removeBean(StickerItem bean) {
        if (beans.contains(bean)) {
            bean.recycle();
            beans.remove(bean);
            selectIndex = -1;
            requestRedraw();
        }
    }

    /**
     * 删除默认文字示意
     */
    private void removeDefaultTexts() {
        if (beans != null && beans.size() > 0) {
            Iterator<StickerItem> it = beans.iterator();
            while (it.hasNext()) {
                StickerItem bean = it.next();
                if (bean instanceof TextSticker && getResources().getString(R.string.default_string).equals(((TextSticker) bean).getText())) {
                    it.remove();
                    bean.recycle();
                    selectIndex = -1;
                }
            }
            requestRedraw();
        }
    }

    /**
     * 清空所有bean
     */
    public void clearBeans() {
        if (beans != null && beans.size() > 0) {
            for (StickerItem bean : beans) {
                bean.recycle();
            }
            beans.clear();
            sourceBeans.clear();
            selectIndex = -1;
            requestRedraw();
        }
    }

    /**
     * 清除当前选中区域
     */
    public void clearSelection() {
        // Repaints only when something was selected.
        if (selectIndex != -1) {
            selectIndex = -1;
            requestRedraw();
        }
    }

    /**
     * Removing at i does not advance i, so the next item is checked at the same index. For
     * example, [A(p), B, C(p)] becomes [B]. Afterwards the last remaining item is selected, or
     * nothing if the list is empty.
     */
    public void removeBeansBySource(String sourcePath) {
        if (beans != null) {
            int size = beans.size();
            int i = 0;
            while (i < size) {
                StickerItem item = beans.get(i);
                if (item != null && item instanceof EmojiSticker) {
                    EmojiBean source = ((EmojiSticker) item).getSource();
                    if (source != null) {
                        String bgPath = source.getPath();
                        if (bgPath != null && bgPath.equals(sourcePath)) {
                            beans.remove(i);
                            size--;
                            continue;
                        }
                    }
                }
                i++;
            }
            selectIndex = beans.size() - 1;
            requestRedraw();
        }
    }

    public void addTextBean(TextSticker textSticker) {
        addBean(textSticker);
    }

    /**
     * Shared add path: the item goes on top of both lists, is selected with handles shown, and the
     * container listener is told.
     */
    public void addBean(StickerItem bean) {
        beans.addLast(bean);
        sourceBeans.addLast(bean);
        selectIndex = beans.size() - 1;
        showHandles = true;
        requestRedraw();
        if (containerListener != null)
            containerListener.onBeanAdded(bean);
    }

    /**
     * The container's position, which is null before the first layout.
     */
    public RectF getRect() {
        return containerRect;
    }

    /**
     * After layout the clip rect is recomputed at once, so boundRect must not be null then; before
     * layout onLayout computes it. Items left fully outside the new bound are recycled and
     * removed.
     */
    public void setBoundRect(RectF boundRect) {
        this.boundRect = boundRect;
        if (laidOut) {
            if (clipRect == null) {
                clipRect = new RectF();
            }
            clipRect.set(this.boundRect.left - containerRect.left, this.boundRect.top - containerRect.top,
                            this.boundRect.right - containerRect.left, this.boundRect.bottom - containerRect.top);
        }
        removeOutsideBeans();
        requestRedraw();
    }

    public RectF getBoundRect() {
        return boundRect;
    }

    /**
     * Applies setBlendMode to every ImageLayer; no redraw is requested here.
     */
    public void setRoundProgress(int progress) {
        for (int i = 0; i < beans.size(); i++) {
            StickerItem bean = beans.get(i);
            if (bean instanceof ImageLayer) {
                ((ImageLayer) bean).setBlendMode(progress);
            }
        }
    }

    /**
     * Applies setZOrder to every ImageLayer; no redraw is requested here.
     */
    public void setDistanceProgress(int progress) {
        for (int i = 0; i < beans.size(); i++) {
            StickerItem bean = beans.get(i);
            if (bean instanceof ImageLayer) {
                ((ImageLayer) bean).setZOrder(progress);
            }
        }
    }

    public boolean hasVideoBean() {
        for (StickerItem bean : beans) {
            if (bean.getType() == TYPE_VIDEO) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the largest frame count among video items and doubles it until it reaches at least
     * 1000. For example, 120 becomes 240, 480, 960, then 1920. It returns 0 when there are no
     * video items.
     */
    public int getDuration() {
        int frameCount = 0;
        for (StickerItem bean : beans) {
            if (bean.getType() == TYPE_VIDEO) {
                int current = ((CropEditor) bean).getFrameCount();
                if (current > frameCount) {
                    frameCount = current;
                }
            }
        }
        if (frameCount != 0) {
            int duration = 1000;
            while (frameCount < duration) {
                frameCount *= 2;
            }
        }
        return frameCount;
    }

    /**
     * Largest frame delay among video items, or 0 when there are none.
     */
    public float getFrame() {
        float maxFrame = 0;
        for (StickerItem bean : beans) {
            if (bean.getType() == TYPE_VIDEO) {
                float frame = ((CropEditor) bean).getFrameDelay();
                if (frame > maxFrame) {
                    maxFrame = frame;
                }
            }
        }
        return maxFrame;
    }

    /**
     * Draws every item onto an export canvas: scaled by scale, then shifted so the bound's
     * top-left lands at the origin, and rotated about each item's centre. Video items draw frame
     * index modulo their frame count, so index 25 with 10 frames draws frame 5. An exception while
     * drawing one item is reported, and that item is skipped.
     */
    public void renderBeans(Canvas c, float scale, int index) {
        if (beans == null || beans.size() <= 0) {
            return;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        RectF mBitDrawRect = new RectF();
        for (StickerItem stickerItem : beans) {
            RectF rect = stickerItem.getRect();
            mBitDrawRect.left = rect.left;
            mBitDrawRect.top = rect.top;
            mBitDrawRect.right = rect.right;
            mBitDrawRect.bottom = rect.bottom;

            c.save();
            c.scale(scale, scale);
            if (boundRect != null) {
                c.translate(-boundRect.left, -boundRect.top);
            }

            c.rotate(stickerItem.getRotation(), mBitDrawRect.centerX(), mBitDrawRect.centerY());

            Bitmap bitmap = null;
            try {
                int stickerType = stickerItem.getType();
                if (stickerType == TYPE_VIDEO) {
                    CropEditor sticker = (CropEditor) stickerItem;
                    bitmap = sticker.getFrame(index % sticker.getFrameCount());
                    c.drawBitmap(bitmap, null, mBitDrawRect, paint);
                } else if (stickerType == TYPE_BITMAP) {
                    bitmap = stickerItem.getBitmap();
                    BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Matrix matrix = new Matrix();
                    matrix.postScale(mBitDrawRect.width() / bitmap.getWidth(), mBitDrawRect.height() / bitmap.getHeight());
                    matrix.postTranslate(mBitDrawRect.left, mBitDrawRect.top);
                    bitmapShader.setLocalMatrix(matrix);
                    paint.setShader(bitmapShader);
                    c.drawRect(mBitDrawRect, paint);
                } else {
                    c.drawBitmap(stickerItem.getBitmap(), null, mBitDrawRect, paint);
                }
            } catch (Exception e) {
                ExceptionHelper.CrashReporter.report(e);
            }
            c.restore();
        }
    }

    /**
     * Holds the view only weakly, so a queued redraw message does not keep a detached view in
     * memory; the message is dropped once the view is gone.
     */
    private static class ViewHandler extends Handler {
        public static final int MSG_REQUEST_REDRAW = 0x101;

        private final WeakReference<View> viewRef;

        private ViewHandler(View v) {
            viewRef = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REQUEST_REDRAW && viewRef.get() != null) {
                viewRef.get().postInvalidate();
            }
        }
    }

    @Override
    public void setShowSrc(boolean yes) {
        StickerItem bean = getCurrentBean();
        if (bean == null) return;
        if (bean.getType() == TYPE_PICTURE) {
            ((EmojiSticker) bean).setShowOriginal(yes);
            requestRedraw();
        }
    }

    @Override
    public void clearAdjustHistory() {
        StickerItem bean = getCurrentBean();
        if (bean == null) return;
        if (bean.getType() == TYPE_PICTURE) {
            ((EmojiSticker) bean).clearAdjustHistory();
            requestRedraw();
        }
    }

    @Override
    public void undoStroke() {
        StickerItem bean = getCurrentBean();
        if (bean == null) return;
        if (bean.getType() == TYPE_PICTURE) {
            ((EmojiSticker) bean).undoStroke();
            requestRedraw();
        }
    }

    /**
     * Repaints even when the selection is not a picture.
     */
    @Override
    public void setSaturation(float value) {
        StickerItem bean = getCurrentBean();
        if (bean != null && bean.getType() == TYPE_PICTURE) {
            ((EmojiSticker) bean).setSaturation(value);
        }
        requestRedraw();
    }

    @Override
    public void setScale(float value) {
        StickerItem bean = getCurrentBean();
        if (bean != null && bean.getType() == TYPE_PICTURE) {
            ((EmojiSticker) bean).setFade(value);
            requestRedraw();
        }
    }

    /**
     * Forwards the mode to setTextureMode without a redraw.
     */
    @Override
    public void setPaintMode(int mode) {
        StickerItem bean = getCurrentBean();
        if (bean != null && bean.getType() == TYPE_PICTURE) {
            ((EmojiSticker) bean).setTextureMode(mode);
        }
    }

    /**
     * Forwards the style to setBlurMode without a redraw.
     */
    @Override
    public void setPaintStyle(int style) {
        StickerItem bean = getCurrentBean();
        if (bean != null && bean.getType() == TYPE_PICTURE) {
            ((EmojiSticker) bean).setBlurMode(style);
        }
    }

    @Override
    public void finishEditing() {
        StickerItem bean = getCurrentBean();
        if (bean != null && bean.getType() == TYPE_PICTURE) {
            ((EmojiSticker) bean).saveAdjustState();
            requestRedraw();
        }
    }

    @Override
    public void undoPaint() {
        StickerItem bean = getCurrentBean();
        if (bean != null && bean.getType() == TYPE_PICTURE) {
            ((EmojiSticker) bean).undoAdjust();
            requestRedraw();
        }
    }

    @Override
    public void resetPaint() {
        StickerItem bean = getCurrentBean();
        if (bean != null && bean.getType() == TYPE_PICTURE) {
            ((EmojiSticker) bean).resetEdits();
            requestRedraw();
        }
    }

    /**
     * Clearing the flipped flag makes the text drawable again, because onDraw skips flipped items.
     * A null text keeps the current text.
     */
    public void setCurrentText(String text) {
        StickerItem bean = getCurrentBean();
        if (bean != null && bean.getType() == TYPE_TEXT) {
            TextSticker bean1 = (TextSticker) bean;
            bean1.setFlipped(false);
            if (text != null) {
                bean1.setText(text);
            }
            requestRedraw();
        }
    }

    /**
     * paddingType is passed to setLayerIndex and typefaceType to setStyleMode.
     */
    public void setCurrentTextStyle(int colorPri, int colorAss, int paddingType, int typefaceType) {
        StickerItem bean = getCurrentBean();
        if (bean != null && bean.getType() == TYPE_TEXT) {
            TextSticker bean1 = (TextSticker) bean;
            bean1.setColors(colorPri, colorAss);
            bean1.setStyleMode(typefaceType);
            bean1.setLayerIndex(paddingType);
            requestRedraw();
        }
    }

    /**
     * Sets the font and name used by reportTextBeans.
     */
    public void setCurrentTypeface(Typeface typeface, String fontName) {
        StickerItem bean = getCurrentBean();
        if (bean != null && bean.getType() == TYPE_TEXT) {
            ((TextSticker) bean).setFont(typeface, fontName);
            requestRedraw();
        }
    }

    public void setStickerEditListener(EmojiCallbacks.ReadyListener listener) {
        this.stickerEditListener = listener;
    }

    @Override
    public void setStickerEditSettingListener(EmojiCallbacks.ApplyCallback listener) {
        this.stickerEditSettingListener = listener;
    }

    @Override
    public StickerItem getCurrentBean() {
        return (selectIndex != -1 && selectIndex < beans.size()) ? beans.get(selectIndex) : null;
    }

    public int getBeanSize() {
        return beans.size();
    }

    /**
     * Returns the live list, so changes by the caller affect drawing and hit tests directly.
     */
    public LinkedList<StickerItem> getBeans() {
        return beans;
    }

    /**
     * Replaces the item list without touching selectIndex or sourceBeans. It calls invalidate
     * directly, so it must run on the UI thread.
     */
    public void setBeans(LinkedList<StickerItem> beans) {
        this.beans = beans;
        invalidate();
    }

    @Override
    public void setCanPaint(boolean canPaint) {
        this.canPaint = canPaint;
    }

    @Override
    public void saveSticker() {
        paintMode = false;
        for (StickerItem bean : beans) {
            if (bean instanceof EmojiSticker) {
                ((EmojiSticker) bean).resetAll();
            }
        }
        requestRedraw();
    }

    @Override
    public void redoPaint() {
        paintMode = false;
        for (StickerItem bean : beans) {
            if (bean instanceof EmojiSticker) {
                ((EmojiSticker) bean).resetToOriginal();
            }
        }
        requestRedraw();
    }

    @Override
    public void setPaintColor(int drawPaintWidth) {
        int beanSize = beans.size();
        if (beanSize != 0) {
            int selPos = Math.min(beans.size() - 1, Math.max(selectIndex, 0));
            selectIndex = selPos;
            StickerItem bean = beans.get(selPos);
            if (bean != null && bean.getType() == TYPE_PICTURE) {
                ((EmojiSticker) bean).setBrushSize(drawPaintWidth);
                requestRedraw();
            }
        }
    }

    @Override
    public void setDrawPaintWidthCircle(boolean drawPaintWidthCircle) {
        this.drawPaintWidthCircle = drawPaintWidthCircle;
    }

    private float bottomDeleteHeight = 0F;

    public void setBottomDeleteHeight(int height) {
        this.bottomDeleteHeight = height;
    }

    /**
     * Distance between the first two pointers, so the event must have at least two. For example,
     * (0,0) and (30,40) give 50.
     */
    private float getPinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0 in degrees, between -180 and 180; equal x and
     * y differences give 45.
     */
    private float getPinchAngle(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Animators are cancelled before currentBean is cleared, because snapAnimator's cancel
     * listener uses currentBean and cancel runs it at once. Queued redraws are removed and all
     * items are recycled.
     */
    public void release() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        rotateAnimator = null;

        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        fadeAnimator = null;

        if (snapAnimator != null && snapAnimator.isRunning()) {
            snapAnimator.cancel();
        }
        snapAnimator = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        currentBean = null;
        containerListener = null;
        clearBeans();
    }

    /**
     * 上报可用字体
     */
    public void reportTextBeans() {
        for (int i = 0; i < beans.size(); i++) {
            StickerItem bean = beans.get(i);
            if (bean instanceof TextSticker) {
                Log2.debugWithDetails("", "", ((TextSticker) bean).getFontName());
            }
        }
    }

    /**
     * A light background gets black placeholder text; otherwise it stays white.
     */
    public void setDefaultTextColor(boolean isLight) {
        defaultTextColor = isLight ? Color.BLACK : Color.WHITE;
    }

    /**
     * Removes and recycles each added item still shown, then forgets the whole add record.
     */
    public void removeAddedBeans() {
        if (sourceBeans != null) {
            for (StickerItem source : sourceBeans) {
                removeBean(source);
            }

            sourceBeans.clear();
        }
    }

    /**
     * Forgets the add record without removing any item from display.
     */
    public void clearSourceBeans() {
        if (sourceBeans != null) {
            sourceBeans.clear();
        }
    }
}
