/*
 * A bottom toolbar that controls a GraffitoView through three tabs: brush picker, brush size and
 * eraser size. setGraffitoView must be called before init, and setTopView must be called for the
 * undo and reset buttons to work. init builds the tabs, fills the brush list from emoji bitmaps
 * and color values, wires the seek bar and the canvas's stroke callbacks, then selects the first
 * tab. The chosen tab, brush and sizes are kept in fields and pushed to the canvas. The top view's
 * undo and reset events come back here, and content changes are reported through
 * DoodleBarListener.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.android.absbase.AppContext;
import com.android.absbase.utils.DimenUtils;
import com.syneno.R;
import com.syneno.function.collage.ui.CollageSeekBar;
import com.syneno.function.emoji.EmojiHelper;
import com.syneno.function.graffiti.GraffitoView;
import com.syneno.ui.view.AnimatedRadioGroup;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.CustomRadioButton;
import com.syneno.ui.view.IndicativeHorizontalScrollView;
import com.syneno.ui.view.SeekBarChangeListener;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class DoodleBarView extends LinearLayout implements View.OnClickListener, StickerSettingTopView.StickerTopTabListener {
    private GraffitoView graffitoView;
    private DoodleBarListener doodleBarListener;

    public void setSaveStatus(boolean saveStatus) {
        this.saveStatus = saveStatus;
    }

    public void setHasMosaic(boolean hasMosaic) {
        this.hasMosaic = hasMosaic;
    }

    private boolean hasMosaic = true;
    private boolean saveStatus = false;

    private StickerSettingTopView topView;

    private Animation animationIn;
    private Animation animationOut;
    private BottomTabView tabLayout;

    private BottomTabView.TabItem brushTab, brushSizeTab, eraserTab;

    private IndicativeHorizontalScrollView brushesScrollView;
    //brushes
    private AnimatedRadioGroup brushesGroup;

    /**
     * Index of the checked button in brushesGroup, equal to the tag each button gets in
     * initBrushes. It is checked again whenever the brush tab is shown.
     */
    private int selectedBrushIndex;

    /**
     * 2 is the color brush type and emoji buttons set 0. The canvas gets this value back when
     * leaving the eraser.
     */
    private int brushType = 2;
    /**
     * Last color type picked from a color button; onReset passes it to resetToMode.
     */
    private int mosaicType;
    private int brushSize;
    private int eraserSize;

    /**
     * One seek-bar step in pixels is a quarter of 1dp. With 1dp at 3px, a size of 50 becomes 50 ×
     * 0.75 = 37.5px.
     */
    public static final float unitScale = DimenUtils.dpToPx(AppContext.getContext(), 1.0F) * 0.25f;
    private static int defaultBrushSize = 50;
    private static int defaultEraserSize = 50;

    private LinearLayout seekBarLayout;
    private CollageSeekBar seekBar;
    private int currentTabId;

    private ArrayList<BottomTabView.TabItem> tabs;

    /**
     * True until the first bitmap arrives. The first one goes through setExtraBitmap, later ones
     * through loadBitmap.
     */
    private boolean firstGraffiti = true;

    public DoodleBarView(Context context) {
        super(context);
    }

    public DoodleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoodleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The order matters. The tabs and brush list must exist before resetDefaults, which checks tab
     * 0 and touches the brush group and seek bar.
     */
    public void init() {
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setItemLayoutId(R.layout.item_bottom_tab);
        tabLayout.setImageViewHighlight(true);
        tabLayout.setDividerVisibility(View.VISIBLE);
        tabLayout.setOnItemClickListener(new BottomTabView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position, BottomTabView.TabItem s) {
                DoodleBarView.this.onTabSelected(s);
            }
        });

        tabs = new ArrayList<>();
        brushTab = new BottomTabView.TabItem();
        brushTab.setIconRes(R.drawable.gird_icon_pen);
        brushTab.putExtra("tabid", 1);
        tabs.add(brushTab);

        brushSizeTab = new BottomTabView.TabItem();
        brushSizeTab.setIconRes(R.drawable.gird_icon_pen_size);
        brushSizeTab.putExtra("tabid", 2);
        tabs.add(brushSizeTab);

        eraserTab = new BottomTabView.TabItem();
        eraserTab.setIconRes(R.drawable.gird_icon_eraser);
        eraserTab.putExtra("tabid", 3);
        tabs.add(eraserTab);

        tabLayout.setData(tabs);
        initBrushes();
        setGraffitoPadding();

        graffitoView.setEnabled(true);
        graffitoView.setOnDrawGraffitoListener(new GraffitoView.OnDrawGraffitoListener() {
            @Override
            public void onStrokeStart(View v, float x, float y) {
                // At each stroke start, the listener is told whether the canvas has content, then
                // the step buttons are refreshed.
                if (!graffitoView.isClean()) {
                    if (doodleBarListener != null) {
                        doodleBarListener.onStepsChanged(true);
                    }
                } else {
                    if (doodleBarListener != null) {
                        doodleBarListener.onStepsChanged(false);
                    }
                }
                updateStepButtons();
            }

            @Override
            public void onStrokeMove(View v, float x, float y) {
            }

            @Override
            public void onDrawStart() {
                setEraserPopupView(View.GONE);
                setBrushesPopupView(View.GONE);
            }
        });

        // The canvas gets the stored brush type before resetDefaults selects the brush tab, whose
        // handler reads getBrushType.
        graffitoView.setBrushType(brushType);
        resetDefaults();
    }

    /**
     * Restores both sizes to 50 and the first brush, then runs onTabSelected itself so the brush
     * tab's settings reach the canvas.
     */
    private void resetDefaults() {
        brushSize = defaultBrushSize;
        eraserSize = defaultEraserSize;

        selectedBrushIndex = 0;
        tabLayout.setChecked(0);
        onTabSelected(brushTab);
    }

    private void updateStepButtons() {
        if (graffitoView == null || topView == null) return;

        topView.setOriginVisibility(false);

        // 0 steps hides both step buttons, 1 step shows only the first, and 2 or more show both.
        int stepCount = graffitoView.getStepCount();

        if (stepCount == 1) {
            topView.setOneStepBtnShow(true);
            topView.setTwoStepBtnShow(false);
        } else if (stepCount > 1) {
            topView.setOneStepBtnShow(true);
            topView.setTwoStepBtnShow(true);
        } else {
            topView.setOneStepBtnShow(false);
            topView.setTwoStepBtnShow(false);
        }
    }

    // brush type 268435457 is the eraser
    private void onTabSelected(BottomTabView.TabItem s) {

        // Tabs are told apart by the tabid extra set in init: 1 brush list, 2 brush size, 3
        // eraser. A tab without extras is ignored.
        if (s.getExtras() != null) {
            int tabid = (Integer) s.getExtras().get("tabid");
            currentTabId = tabid;

            if (tabid == 1) {
                brushesScrollView.setVisibility(View.VISIBLE);
                seekBarLayout.setVisibility(View.GONE);
                ((CustomRadioButton) brushesGroup.getChildAt(selectedBrushIndex)).setChecked(true);

                boolean needReset = false;
                // Returning from the eraser restores the saved brushType. For color type 1, the
                // current color is set again so the canvas applies it.
                if (graffitoView.getBrushType() == 268435457) {
                    needReset = true;
                    graffitoView.setBrushType(brushType);
                }
                if (needReset && graffitoView.getColorType() == 1) {
                    graffitoView.setBrushColor(graffitoView.getBrushColor());
                }
                graffitoView.setHasPopView(true);
                // Width is the stored step count times unitScale, for example 50 × unitScale.
                graffitoView.setBrushWidth(brushSize * unitScale);
            }  else if(tabid == 2){
                brushesScrollView.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.VISIBLE);
                // Tabs 2 and 3 share the seek bar, so it is moved to the size stored for this tab.
                // currentTabId, set above, tells the seek listener which size to change.
                seekBar.setProgress(brushSize);

                boolean needReset = false;
                if (graffitoView.getBrushType() == 268435457) {
                    needReset = true;
                    graffitoView.setBrushType(brushType);
                }
                if (needReset && graffitoView.getColorType() == 1) {
                    graffitoView.setBrushColor(graffitoView.getBrushColor());
                }
                graffitoView.setHasPopView(true);
            } else if (tabid == 3) {
                brushesScrollView.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.VISIBLE);
                seekBar.setProgress(eraserSize);
                // Switches to the eraser type only when it is not already set; the previous brush
                // stays saved in brushType.
                if (graffitoView.getBrushType() != 268435457) {
                    graffitoView.setBrushType(268435457);
                }
                graffitoView.setHasPopView(true);
                graffitoView.setEraserWidth(eraserSize * unitScale);
            }
        }
    }

    /**
     * Shows the top view, hides its origin button and sends its origin, undo and reset events to
     * this view.
     */
    public void setTopView(StickerSettingTopView stickerSettingTopView) {
        this.topView = stickerSettingTopView;
        topView.setVisibility(View.VISIBLE);
        topView.setOriginVisibility(false);
        topView.setStickerTopTabListener(this);
    }

    /**
     * Must be called before init, which uses the canvas straight away.
     */
    public void setGraffitoView(GraffitoView graffitoView) {
        this.graffitoView = graffitoView;
    }

    public int getMosaicType() {
        return mosaicType;
    }

    @SuppressWarnings("ConstantConditions")
    private void initBrushes() {
        brushesScrollView = findViewById(R.id.brushes_scrollview);
        brushesGroup = findViewById(R.id.brushes_grop);
        // Builds one button per emoji that loads as a bitmap, then one per color, tagging each
        // with its running index.
        brushesGroup.removeAllViews();
        CustomRadioButton button;

        RadioGroup.LayoutParams params;
        int lSize = DimenUtils.dpToPx(30.0F);
        int margin = DimenUtils.dpToPx(20.0F);

        int count = 0;

        String[] resArrays = getResources().getStringArray(R.array.doodle_emojis);
        for (String res : resArrays) {
            button = new CustomRadioButton(getContext());
            button.setColorCircle(false);
            button.setBackground(null);

            Bitmap img = EmojiHelper.loadEmojiBitmap(res);
            // An emoji whose bitmap fails to load gets no button and uses up no index, so the tags
            // stay consecutive. For example, with 4 emojis and 1 failing, the tags are 0 to 2 and
            // the first color button gets 3.
            if (img != null) {
                button.setColorImage(img);
                button.setColorType(0);
                button.setTag(count);
                params = new RadioGroup.LayoutParams(lSize, lSize);
                params.leftMargin = margin;
                brushesGroup.addView(button, params);
                ++count;
            }
        }

        int[] colors = getResources().getIntArray(R.array.colors);
        for (int color : colors) {
            button = new CustomRadioButton(getContext());
            button.setColorValue(color);
            button.setBackground(null);
            button.setTag(count);

            params = new RadioGroup.LayoutParams(lSize, lSize);
            params.leftMargin = margin;
            brushesGroup.addView(button, params);
            ++count;
        }

        // the last button also gets a right margin
        button = (CustomRadioButton) brushesGroup.getChildAt(brushesGroup.getChildCount() - 1);
        // At least one emoji or color button must exist at this point.
        params = (RadioGroup.LayoutParams) button.getLayoutParams();
        params.rightMargin = margin;

        brushesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                CustomRadioButton selectedButton = group.findViewById(checkedId);
                int brushColor = selectedButton.getColor();
                int colorType = selectedButton.getType();
                int colorImage = selectedButton.getImage();
                // This tag becomes the index restored the next time the brush tab is shown.
                selectedBrushIndex = (Integer) selectedButton.getTag();

                // Type 0 marks an emoji button. The canvas gets its image id, or its bitmap when
                // the id is -1. Any other type switches to color brush 2 with that color and
                // remembers the type for reset.
                if (colorType == 0) {
                    brushType = 0;
                    if (colorImage == -1) {
                        graffitoView.setCustomResource(selectedButton.getBitmap());
                    } else {
                        graffitoView.setCustomResource(colorImage);
                    }
                } else {
                    brushType = 2;
                    graffitoView.setBrushType(2);
                    graffitoView.setColorType(colorType);
                    graffitoView.setBrushColor(brushColor);
                    mosaicType = colorType;
                }
            }
        });

        //set seekbar
        seekBarLayout = findViewById(R.id.seekbar_layout);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
                // Only the size of the visible tab changes. On tab 1 the seek bar is hidden, and
                // progress is ignored.
                if (currentTabId == 2) {
                    brushSize = progress;
                    graffitoView.setBrushWidthWithRing(progress * unitScale, true);
                } else if(currentTabId == 3) {
                    eraserSize = progress;
                    graffitoView.setEraserWidthWithRing(progress * unitScale, true);
                }
            }

            @Override
            public void onStartTrackingTouch(CustomNumSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CustomNumSeekBar seekBar) {

            }
        });
    }

    private void setGraffitoPadding() {
        graffitoView.setContentPadding(0);
    }

    public void setBrushesPopupView(int which) {
    }

    public View getBrushesPopupView() {
        return null;
    }

    public View getEraserPopupView() {
        return null;
    }

    public void setEraserPopupView(int which) {
    }

    /**
     * The animation is loaded once and reset on later calls, so the same instance can be started
     * again.
     */
    private Animation getAnimationIn() {
        if (animationIn == null) {
            animationIn = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
        } else {
            animationIn.reset();
        }
        return animationIn;
    }

    private Animation getAnimationOut() {
        if (animationOut == null) {
            animationOut = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
        } else {
            animationOut.reset();
        }
        return animationOut;
    }

    private void clearGraffito() {
        graffitoView = null;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * After detaching, setGraffitoView must be called again before any method that uses the
     * canvas.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearGraffito();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible refreshes the step buttons from the canvas's current step count.
        if (visibility == VISIBLE) {
            updateStepButtons();
        }
    }

    public void setGraffitiBitmap(Bitmap bitmap) {
        // Does nothing when there is no canvas or no bitmap.
        if (graffitoView == null || bitmap == null) return;
        if (firstGraffiti) {
            graffitoView.setExtraBitmap(bitmap, true);
            firstGraffiti = false;
        } else {
            graffitoView.loadBitmap(bitmap);
        }
        graffitoView.setEnabled(true);
    }

    @Override
    public void onOriginPressed(boolean isPressed) {
    }

    @Override
    public void onUndo() {
        graffitoView.undo();
        // The listener hears false only once undo leaves the canvas clean; otherwise nothing is
        // sent here.
        if (graffitoView.isClean() && doodleBarListener != null) {
            doodleBarListener.onStepsChanged(false);
        }
        updateStepButtons();
    }

    @Override
    public void onReset() {
        // Resets the canvas using the last color type picked from the color buttons.
        graffitoView.resetToMode(mosaicType);
        if (graffitoView.isClean() && doodleBarListener != null) {
            doodleBarListener.onStepsChanged(false);
        }
        updateStepButtons();
    }

    /**
     * Requires setTopView to have been called.
     */
    public void resetAndHide() {
        onReset();
        topView.setVisibility(View.GONE);
    }

    public void hideTopView() {
        topView.setVisibility(View.GONE);
    }

    public void setDoodleBarViewListener(DoodleBarListener listener) {
        this.doodleBarListener = listener;
    }

    /**
     * Receives true when the canvas is not clean at a stroke start. Receives false when it is
     * clean after a stroke start, undo or reset.
     */
    public interface DoodleBarListener {
        void onStepsChanged(boolean show);
    }

}
