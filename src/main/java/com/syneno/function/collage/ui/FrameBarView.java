/*
 * Shows frame and fillet tabs over one shared seek bar and keeps a separate progress value for
 * each tab. Selecting a tab loads its stored value into the seek bar. Moving the bar stores the
 * value for the selected tab and forwards it to the ProgressListener. The child views are looked
 * up in onFinishInflate, so the view must be inflated from a layout with collage_border_seekbar
 * and tab_layout before setAvailableItems runs.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.syneno.R;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.BottomTabView.TabItem;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.SeekBarChangeListener;

import java.util.ArrayList;

public class FrameBarView extends LinearLayout {


    private CustomNumSeekBar seekBar;
    /**
     * Starting values, frame 15 and fillet 0, until setProgress or the seek bar changes them.
     */
    private int frameProgress = 15;
    private int filletProgress = 0;
    private ProgressListener progressListener;
    private BottomTabView tabView;
    private TabItem frameItem;
    private TabItem filletItem;
    private TabItem selectedItem;

    public FrameBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public FrameBarView(Context context) {
        this(context, null);
    }

    public FrameBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Does nothing when there is no seek bar or selectedItem is neither tab.
     */
    private void updateSeekBar() {
        if (seekBar != null) {
            if (selectedItem == frameItem) {
                seekBar.setProgress(frameProgress);
            } else if (selectedItem == filletItem) {
                seekBar.setProgress(filletProgress);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = this.findViewById(R.id.collage_border_seekbar);

        tabView = findViewById(R.id.tab_layout);
        tabView.setItemLayoutId(R.layout.item_bottom_tab);
        tabView.setImageViewHighlight(true);
        tabView.setDividerVisibility(View.VISIBLE);
        tabView.setOnItemClickListener(new BottomTabView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int lastSelectedPosition, BottomTabView.TabItem tabItem) {
                selectedItem = tabItem;
                updateSeekBar();
            }
        });

        items = new ArrayList<>();

        frameItem = new TabItem();
        frameItem.setIconRes(R.drawable.gird_icon_frame);
        items.add(frameItem);

        filletItem = new TabItem();
        filletItem.setIconRes(R.drawable.gird_icon_fillet);
        items.add(filletItem);

        tabView.setData(items);
        // selectedItem is also set directly, so the frame tab is current after inflation whatever
        // setChecked does with the listener.
        tabView.setChecked(0);
        selectedItem = frameItem;
        updateSeekBar();

        SeekBarChangeListener seekBarChangeListener = new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(CustomNumSeekBar numSeekBar, int i, boolean fromUser) {
                // Values are stored only while a listener is set; without one the stored values
                // stay, and switching tabs brings back the old value.
                if (progressListener != null) {
                    if (selectedItem == frameItem) {
                        frameProgress = i;
                        progressListener.onFrameProgress(i);
                    } else if (selectedItem == filletItem) {
                        filletProgress = i;
                        progressListener.onFilletProgress(i);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(CustomNumSeekBar numSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(CustomNumSeekBar numSeekBar) {

            }
        };
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    /**
     * Overwrites both stored values but shows only the selected tab's.
     */
    public void setProgress(int frameProgress, int filletProgress) {
        this.frameProgress = frameProgress;
        this.filletProgress = filletProgress;
        updateSeekBar();
    }

    public void setOnProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Rebuilds the tab list from the chosen items; selectedItem and the seek bar are not touched,
     * so a hidden tab can still be the one being edited.
     */
    public void setAvailableItems(boolean isShowFrame, boolean isShowFillet) {
        items = new ArrayList<>();
        if (isShowFrame) {
            items.add(frameItem);
        }
        if (isShowFillet) {
            items.add(filletItem);
        }
        tabView.setData(items);
    }

    /**
     * Current tab list, rebuilt by onFinishInflate and setAvailableItems.
     */
    ArrayList<TabItem> items;


    /**
     * Receives the new seek bar value for whichever tab is selected.
     */
    public interface ProgressListener {

        void onFrameProgress(int progress);

        void onFilletProgress(int progress);
    }

}
