/*
 * A bottom panel for editing a placed sticker. Its three tabs switch between eraser and pen
 * brushing, which offers a stiff or soft style and a size bar, and an adjust page with saturation
 * and alpha bars. Edits go to a StickerEditController given through setEditStickerView, and the
 * panel also receives callbacks from that controller and from a StickerSettingTopView whose undo
 * and reset buttons it drives. Undo counts are kept per sticker in two maps keyed by the current
 * bean's hashCode, one for adjustments and one for strokes, and each count change is turned into
 * button visibility. onUndo, onReset and onRefresh use topView and stickerEditor without null
 * checks, so setTopView and setEditStickerView must come first.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.bean.EmojiSticker;
import com.syneno.function.collage.ui.CollageSeekBar;
import com.syneno.function.edit.StickerItem;
import com.syneno.function.sticker.StickerEditController;
import com.syneno.function.sticker.emoji.ui.EmojiCallbacks;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.BottomTabView.TabItem;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.SeekBarChangeListener;
import com.syneno.utils.FontUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StickerSettingView extends LinearLayout implements View.OnClickListener, StickerSettingTopView.StickerTopTabListener, EmojiCallbacks.ApplyCallback, SeekBarChangeListener {

    public interface StickerSettingListener {
        public void onSettingReset();
    }

    private StickerSettingTopView topView;

    private BottomTabView tabLayout;
    private ArrayList<TabItem> tabs;
    private TabItem eraserTab;
    private TabItem penTab;
    private TabItem stickerTab;

    private ViewGroup brushLayout;
    private ViewGroup adjustLayout;

    private CollageSeekBar sizeSeekBar;
    private TextView stiffBrushView;
    private TextView softBrushView;

    private CollageSeekBar saturationSeekBar;
    private CollageSeekBar alphaSeekBar;
    private TextView saturationLabel;
    private TextView alphaLabel;

    private StickerSettingListener settingListener;

    private StickerEditController stickerEditor;

    /**
     * stickerSteps counts finished saturation or alpha drags, and brushSteps counts strokes
     * reported through onRefresh. Reads unbox get() directly, so a key must be seeded with 0 (in
     * setEditStickerView, setVisibility or onApply) before any read.
     */
    private Map<Integer, Integer> stickerSteps = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> brushSteps = new HashMap<Integer, Integer>();

    /**
     * The tab last applied by selectTab; it starts as null, so the first selectTab call always
     * passes the change check.
     */
    private TabItem currentTab;
    // 1 = pen, 2 = eraser, 3 = sticker adjustment
    private int paintMode = 1;

    /**
     * As a field initializer this runs after the LinearLayout constructor, so getResources is
     * available; bounds are set in the constructor because setCompoundDrawables draws with the
     * drawable's own bounds.
     */
    private Drawable stiffIcon = getResources().getDrawable(R.drawable.gird_icon_sticker_stiff);;
    private Drawable softIcon;
    /**
     * The tint applied with SRC_IN to the icon of the selected brush style.
     */
    private final int accentColor;
    /**
     * The hashCode of the sticker being edited; it chooses which entry of the step maps undo,
     * reset, refresh and bar drags change.
     */
    private int currentBeanKey;

    public StickerSettingView(Context context) {
        this(context, null);
    }

    public StickerSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        stiffIcon.setBounds(0, 0, stiffIcon.getMinimumWidth(), stiffIcon.getMinimumHeight());
        softIcon = getResources().getDrawable(R.drawable.gird_icon_sticker_soft);
        softIcon.setBounds(0, 0, softIcon.getMinimumWidth(), softIcon.getMinimumHeight());
        accentColor = getResources().getColor(R.color.accent_color);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Tabs are added in the order eraser, pen, sticker, so index 0 given to setChecked is the
     * eraser; the ID extras 0 to 2 match those indexes.
     */
    private void initViews() {
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setItemLayoutId(R.layout.item_bottom_tab);
        tabLayout.setImageViewHighlight(true);
        tabLayout.setDividerVisibility(View.VISIBLE);

        tabLayout.setOnItemClickListener(new BottomTabView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int index, TabItem tab) {
                selectTab(tab);
            }
        });

        tabs = new ArrayList<TabItem>();

        eraserTab = new TabItem();
        eraserTab.setIconRes(R.drawable.gird_icon_eraser);
        eraserTab.putExtra("ID", 0);
        tabs.add(eraserTab);

        penTab = new TabItem();
        penTab.setIconRes(R.drawable.gird_icon_pen);
        penTab.putExtra("ID", 1);
        tabs.add(penTab);

        stickerTab = new TabItem();
        stickerTab.setIconRes(R.drawable.gird_icon_sticker_set);
        stickerTab.putExtra("ID", 2);
        tabs.add(stickerTab);

        tabLayout.setData(tabs);
        tabLayout.setChecked(0);

        brushLayout = findViewById(R.id.brush_layout);
        adjustLayout = findViewById(R.id.adjust_layout);

        sizeSeekBar = findViewById(R.id.seekbar);
        sizeSeekBar.setOnSeekBarChangeListener(this);

        stiffBrushView = findViewById(R.id.stiff_brush);
        softBrushView = findViewById(R.id.soft_brush);

        saturationSeekBar = findViewById(R.id.seekbar_saturation);
        alphaSeekBar = findViewById(R.id.seekbar_alpha);

        saturationSeekBar.setBackgroundGradientColor(new int[]{getColorRes(R.color.sticker_saturation_color_1), getColorRes(R.color.sticker_saturation_color_2)});
        alphaSeekBar.setBackgroundGradientColor(new int[]{getColorRes(R.color.sticker_alpha_color_1), getColorRes(R.color.sticker_alpha_color_2)});
        saturationSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);

        saturationLabel = findViewById(R.id.tv_saturation);
        alphaLabel = findViewById(R.id.tv_alpha);
        saturationLabel.setText(getResources().getString(R.string.sticker_setting_saturation));
        alphaLabel.setText(getResources().getString(R.string.sticker_setting_alpha));

        stiffBrushView.setOnClickListener(this);
        softBrushView.setOnClickListener(this);

        FontUtils.applyBoldFonts(saturationLabel, alphaLabel, stiffBrushView, softBrushView);

        // With no editor attached, selectTab inside resetAll returns at once, so only counts, bars
        // and brush style are reset here.
        resetAll();
    }

    /**
     * Does nothing when no editor is attached or when the tab is already current. Brush tabs show
     * the brush page and enable painting; the sticker tab shows the adjust page and disables
     * painting.
     */
    private void selectTab(TabItem tab) {
        if (stickerEditor != null && currentTab != tab) {
            currentTab = tab;
            if (tab == penTab || tab == eraserTab) {
                adjustLayout.setVisibility(View.GONE);
                brushLayout.setVisibility(View.VISIBLE);
                // refreshBrushSteps sets mode 2 first; the setMode call below then overrides it
                // with 1 for the pen tab.
                refreshBrushSteps();
                if (stickerEditor != null) {
                    stickerEditor.setCanPaint(true);
                    if (tab == penTab) {
                        setMode(1);
                    } else if (tab == eraserTab) {
                        setMode(2);
                    }
                }
            } else if (tab == stickerTab) {
                brushLayout.setVisibility(View.GONE);
                adjustLayout.setVisibility(View.VISIBLE);
                refreshStickerSteps();
                stickerEditor.setCanPaint(false);
            }
        }
    }

    /**
     * Maps the panel mode to the editor: 1 (pen) sends 1, 2 (eraser) sends 0, and 3 (adjust) only
     * records paintMode, which onUndo, onReset and onApply read to pick the step map.
     */
    private void setMode(int modePen) {
        paintMode = modePen;
        if (paintMode == 1) {
            if (stickerEditor != null) {
                stickerEditor.setPaintMode(1);
            }
        } else if (paintMode == 2) {
            if (stickerEditor != null) {
                stickerEditor.setPaintMode(0);
            }
        }
    }

    /**
     * true selects stiff (editor style 0) and false selects soft (style 1). The selected icon is
     * tinted with accentColor, the other is cleared, and both are set again on their TextViews so
     * the change is shown.
     */
    private void setBrushStyle(boolean style) {
        if (style) {
            stiffBrushView.setSelected(true);
            stiffIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            stiffBrushView.setCompoundDrawables(stiffIcon, null, null, null);
            softBrushView.setSelected(false);
            softIcon.setColorFilter(null);
            softBrushView.setCompoundDrawables(softIcon, null, null, null);
            if (stickerEditor != null) {
                stickerEditor.setPaintStyle(0);
            }
        } else {
            stiffBrushView.setSelected(false);
            stiffIcon.setColorFilter(null);
            stiffBrushView.setCompoundDrawables(stiffIcon, null, null, null);
            softBrushView.setSelected(true);
            softIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            softBrushView.setCompoundDrawables(softIcon, null, null, null);
            if (stickerEditor != null) {
                stickerEditor.setPaintStyle(1);
            }
        }
    }

    /**
     * Sets mode 3, then applies the button rule used throughout: a count of 2 or more shows undo
     * and reset, 1 shows undo only, and 0 or below hides both. For example, after two saturation
     * drags the count is 2 and both buttons appear.
     */
    private void refreshStickerSteps() {
        setMode(3);
        if (topView != null) {
            topView.setOriginVisibility(true);
            if (stickerSteps.get(currentBeanKey) >= 2) {
                topView.setTwoStepBtnShow(true);
                topView.setOneStepBtnShow(true);
            } else if (stickerSteps.get(currentBeanKey) >= 1) {
                topView.setOneStepBtnShow(true);
                topView.setTwoStepBtnShow(false);
            } else {
                topView.setOneStepBtnShow(false);
                topView.setTwoStepBtnShow(false);
            }
        }
    }

    /**
     * The same rule for stroke counts, after setting mode 2 (eraser).
     */
    private void refreshBrushSteps() {
        setMode(2);
        if (topView != null) {
            topView.setOriginVisibility(true);
            if (brushSteps.get(currentBeanKey) >= 2) {
                topView.setTwoStepBtnShow(true);
                topView.setOneStepBtnShow(true);
            } else if (brushSteps.get(currentBeanKey) >= 1) {
                topView.setOneStepBtnShow(true);
                topView.setTwoStepBtnShow(false);
            } else {
                topView.setOneStepBtnShow(false);
                topView.setTwoStepBtnShow(false);
            }
        }
    }

    private int getColorRes(int colorId) {
        return AppContext.getContext().getResources().getColor(colorId);
    }

    /**
     * Ends the edit session: it hides the top bar and its buttons, enables painting again, calls
     * saveSticker, notifies the listener, then clears all counts and controls.
     * resetEditorKeepPaint differs only by calling redoPaint instead of saveSticker.
     */
    public void resetEditor() {
        topView.setVisibility(View.GONE);
        topView.setOneStepBtnShow(false);
        topView.setTwoStepBtnShow(false);

        stickerEditor.setCanPaint(true);
        stickerEditor.saveSticker();
        if (settingListener != null) {
            settingListener.onSettingReset();
        }
        resetAll();
    }

    public void resetEditorKeepPaint() {
        topView.setVisibility(View.GONE);
        topView.setOneStepBtnShow(false);
        topView.setTwoStepBtnShow(false);

        stickerEditor.setCanPaint(true);
        stickerEditor.redoPaint();
        if (settingListener != null) {
            settingListener.onSettingReset();
        }
        resetAll();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stiff_brush:
                setBrushStyle(true);
                break;
            case R.id.soft_brush:
                setBrushStyle(false);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onUndo() {
        if (paintMode == 3) {
            int step = stickerSteps.get(currentBeanKey) - 1;
            if (step >= 2) {
                topView.setTwoStepBtnShow(true);
                topView.setOneStepBtnShow(true);
            } else if (step >= 1) {
                topView.setOneStepBtnShow(true);
                topView.setTwoStepBtnShow(false);
            } else {
                topView.setOneStepBtnShow(false);
                topView.setTwoStepBtnShow(false);
            }
            stickerSteps.put(currentBeanKey, step);
            stickerEditor.undoPaint();

            StickerItem stickerItem = stickerEditor.getCurrentBean();
            if (stickerItem != null) {
                if (stickerItem instanceof EmojiSticker) {
                    EmojiSticker emojiStciker = (EmojiSticker) stickerItem;
                    int s = (int) (emojiStciker.getSaturation() * 50);
                    saturationSeekBar.setProgress(s);
                    int a = (int) (emojiStciker.getAlpha() * 100);
                    alphaSeekBar.setProgress(a);
                }
            }
        } else if (paintMode == 1 || paintMode == 2) {
            int step = brushSteps.get(currentBeanKey) - 1;
            if (step >= 2) {
                topView.setTwoStepBtnShow(true);
                topView.setOneStepBtnShow(true);
            } else if (step >= 1) {
                topView.setOneStepBtnShow(true);
                topView.setTwoStepBtnShow(false);
            } else {
                topView.setOneStepBtnShow(false);
                topView.setTwoStepBtnShow(false);
                // Once no strokes remain, the size bar and the stiff style go back to their
                // defaults.
                resetSizeSeekBar();
            }
            brushSteps.put(currentBeanKey, step);
            // Brush undo takes back the last stroke; undoPaint is the adjust undo.
            stickerEditor.undoStroke();
        }
    }

    @Override
    public void onReset() {
        if (paintMode == 3) {
            stickerSteps.put(currentBeanKey, 0);
            topView.setOneStepBtnShow(false);
            topView.setTwoStepBtnShow(false);
            resetSeekBars();
            stickerEditor.clearAdjustHistory();
        } else if (paintMode == 1 || paintMode == 2) {
            brushSteps.put(currentBeanKey, 0);
            topView.setOneStepBtnShow(false);
            topView.setTwoStepBtnShow(false);
            resetSizeSeekBar();
            stickerEditor.resetPaint();
        }
    }

    @Override
    public void onOriginPressed(boolean pressed) {
        stickerEditor.setShowSrc(pressed);
    }

    /**
     * Needs a non-null current bean. It sets that bean's counts to 0 and registers this panel for
     * editor callbacks; because currentTab is still null, selecting the eraser here always opens
     * the brush page.
     */
    public void setEditStickerView(StickerEditController editStickerView) {
        this.stickerEditor = editStickerView;
        currentBeanKey = stickerEditor.getCurrentBean().hashCode();
        stickerSteps.put(currentBeanKey, 0);
        brushSteps.put(currentBeanKey, 0);
        stickerEditor.setStickerEditSettingListener(this);
        selectTab(eraserTab);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && stickerEditor != null) {
            if (stickerEditor.getCurrentBean() == null) {
                //重置整个editor
                setVisibility(GONE);
                topView.setOriginVisibility(true);
                topView.setOneStepBtnShow(false);
                topView.setTwoStepBtnShow(false);
                stickerEditor.setCanPaint(true);
                stickerEditor.saveSticker();
                if (settingListener != null) {
                    settingListener.onSettingReset();
                }
                resetAll();
            } else {
                currentBeanKey = stickerEditor.getCurrentBean().hashCode();
                if (!stickerSteps.containsKey(currentBeanKey))
                    stickerSteps.put(currentBeanKey, 0);
                if (!brushSteps.containsKey(currentBeanKey))
                    brushSteps.put(currentBeanKey, 0);
            }
        }
    }

    /**
     * Checks the eraser tab, sets every count to zero, and restores the bars and brush style;
     * selectTab changes nothing if the eraser is already current.
     */
    public void resetAll() {
        tabLayout.setChecked(0);
        selectTab(eraserTab);
        clearSteps();
        refreshBrushSteps();
        resetSeekBars();
        resetSizeSeekBar();

    }

    /**
     * Overwrites values in place instead of removing keys, so later get calls still find entries;
     * put on an existing key is not a structural change, so iterating keySet meanwhile is allowed.
     */
    private void clearSteps() {
        for (Integer value : stickerSteps.keySet()) {
            stickerSteps.put(value, 0);
        }
        for (Integer value : brushSteps.keySet()) {
            brushSteps.put(value, 0);
        }
    }

    /**
     * Saturation 50 becomes 1.0 in onProgressChanged, and alpha 0 becomes 0.0.
     */
    public void resetSeekBars() {
        saturationSeekBar.setProgress(50);
        alphaSeekBar.setProgress(0);
    }

    /**
     * Size 50 and the stiff style are the brush defaults.
     */
    public void resetSizeSeekBar() {
        sizeSeekBar.setProgress(50);
        setBrushStyle(true);
    }

    /**
     * Shows the top bar and makes this panel its listener, so undo, reset and origin presses come
     * back here.
     */
    public void setTopView(StickerSettingTopView tabView) {
        this.topView = tabView;
        this.topView.setVisibility(View.VISIBLE);
        this.topView.setStickerTopTabListener(this);
    }

    public void setStickerSettingListener(StickerSettingListener stickerSettingListener) {
        this.settingListener = stickerSettingListener;
    }

    @Override
    public void onRefresh() {
        int step = brushSteps.get(currentBeanKey) + 1;
        if (step >= 2) {
            topView.setTwoStepBtnShow(true);
            topView.setOneStepBtnShow(true);
        } else if (step >= 1) {
            topView.setOneStepBtnShow(true);
            topView.setTwoStepBtnShow(false);
        } else {
            topView.setOneStepBtnShow(false);
            topView.setTwoStepBtnShow(false);
        }
        brushSteps.put(currentBeanKey, step);
    }

    @Override
    public void onApply(StickerItem item) {
        EmojiSticker emojiSticker = null;
        if (item instanceof EmojiSticker) {
            emojiSticker = (EmojiSticker) item;
        }

        if (emojiSticker != null) {
            currentBeanKey = emojiSticker.hashCode();
            if (!stickerSteps.containsKey(currentBeanKey))
                stickerSteps.put(currentBeanKey, 0);
            if (!brushSteps.containsKey(currentBeanKey))
                brushSteps.put(currentBeanKey, 0);

            int step = 0;
            if (paintMode == 3) {
                step = stickerSteps.get(currentBeanKey);
            } else {
                step = brushSteps.get(currentBeanKey);
            }

            if (step >= 2) {
                topView.setTwoStepBtnShow(true);
                topView.setOneStepBtnShow(true);
            } else if (step >= 1) {
                topView.setOneStepBtnShow(true);
                topView.setTwoStepBtnShow(false);
            } else {
                topView.setOneStepBtnShow(false);
                topView.setTwoStepBtnShow(false);
            }

            int s = (int) (emojiSticker.getSaturation() * 50);
            saturationSeekBar.setProgress(s);
            int a = (int) (emojiSticker.getAlpha() * 100);
            alphaSeekBar.setProgress(a);
            int mode = emojiSticker.getPaintMode();
            if (mode == 1) {
            }
            int style = emojiSticker.getPaintStyle();
            // A paint style of 1 selects soft, matching setBrushStyle(false), which sends style 1.
            if (style == 1) {
                setBrushStyle(false);
            } else {
                setBrushStyle(true);
            }

            sizeSeekBar.setProgress(emojiSticker.getPaintSize());
        }
    }

    @Override
    public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar:
                if (stickerEditor != null) {
                    stickerEditor.setPaintColor(progress);
                }
                break;
            case R.id.seekbar_saturation:
                if (stickerEditor != null) {
                    stickerEditor.setSaturation(progress * 1.0f / 50f);
                }
                break;
            case R.id.seekbar_alpha:
                if (stickerEditor != null) {
                    stickerEditor.setScale(progress / 100.0f);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
        if (stickerEditor != null) {
            if (seekBar.getId() == R.id.seekbar) {
                stickerEditor.setDrawPaintWidthCircle(true);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
        if (stickerEditor != null) {
            if (seekBar.getId() == R.id.seekbar) {
                stickerEditor.setDrawPaintWidthCircle(false);
            } else {
                // Any other bar, saturation or alpha, counts one adjust step per finished drag
                // rather than per progress change, then calls finishEditing.
                int step = stickerSteps.get(currentBeanKey) + 1;
                if (step >= 2) {
                    topView.setOneStepBtnShow(true);
                    topView.setTwoStepBtnShow(true);
                } else if (step >= 1) {
                    topView.setOneStepBtnShow(true);
                    topView.setTwoStepBtnShow(false);
                } else {
                    topView.setOneStepBtnShow(false);
                    topView.setTwoStepBtnShow(false);
                }
                stickerSteps.put(currentBeanKey, step);
                stickerEditor.finishEditing();
            }
        }
    }
}
