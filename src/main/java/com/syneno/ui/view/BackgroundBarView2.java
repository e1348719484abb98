/*
 * Bottom bar that lets the user pick a solid-color background from a horizontal list or a tab
 * strip. After inflation it binds the tabs, turns the colors resource array into FilterMeta items
 * and installs the adapter with a click helper. Both a list click and the background tab's random
 * pick end in selectBackground, which records the choice and notifies the BackgroundClickListener.
 * It is registered with EventBus only while attached to a window.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.db.bean.FilterMeta;
import com.syneno.model.EmptyToken;
import com.syneno.function.filter.RandomSequence;
import com.syneno.ui.RecyclerClickHelper;
import com.syneno.ui.adapter.BackgroundListAdapter;
import com.syneno.ui.anim.FilterItemAnimator;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackgroundBarView2 extends LinearLayout {

    private BackgroundListAdapter adapter = null;

    private HorizontalRecyclerView filterListView;
    private BottomTabView tabLayout;
    private BottomTabView.TabItem backgroundItem;
    private BottomTabView.TabItem colorItem;
    private BottomTabView.TabItem photoItem;
    private BottomTabView.TabItem toggleItem;

    private ArrayList<BottomTabView.TabItem> tabItems;
    private boolean initialized;
    private BackgroundClickListener clickListener;
    private int sourceType = 1;
    private Context context;
    private ArrayList<FilterMeta> colorBeans;
    private boolean busy;
    private EmptyToken refreshedCategory;
    private RandomSequence indexPicker;
    private FilterItemAnimator itemAnimator;
    private FilterMeta selectedBean;

    /**
     * Overload taking a BackgroundClickListener, so View's own setOnClickListener still exists
     * alongside it.
     */
    public void setOnClickListener(BackgroundClickListener colorClickListener) {
        this.clickListener = colorClickListener;
    }

    public BackgroundBarView2(Context context) {
        super(context);
        this.context = context;
    }

    public BackgroundBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are only findable after inflation, so binding and data loading happen here
        // rather than in the constructors.
        setupViews();
        this.initialized = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Register and unregister are paired with attach and detach so the @Subscribe method only
        // receives events while the view is in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void bindViews() {
        filterListView = findViewById(R.id.filter_listview);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setItemLayoutId(R.layout.item_bottom_tab);
        tabLayout.setImageViewHighlight(true);
        tabLayout.setDividerVisibility(VISIBLE);
        tabLayout.setOnItemClickListener(new BottomTabView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position, BottomTabView.TabItem tab) {
                // Tabs are matched by identity against the stored TabItem fields.
                if (tab == toggleItem) {
                    toggleFilterList();
                } else if (tab == colorItem) {
                    if (clickListener != null) {
                        clickListener.onColorClicked();
                    }
                } else if (tab == photoItem) {
                    if (clickListener != null)
                        clickListener.onPhotoClicked();
                }
            }
        });
        tabItems = new ArrayList<>();
        backgroundItem = new BottomTabView.TabItem(R.drawable.gird_icon_background);
        // Same object as backgroundItem, so tapping the background tab toggles the list.
        toggleItem = backgroundItem;
        tabItems.add(backgroundItem);
        photoItem = new BottomTabView.TabItem(R.drawable.gird_icon_photo);
        photoItem.setEnabled(false);
        tabItems.add(photoItem);
        tabLayout.setData(tabItems);
        // Position 0 is backgroundItem, added first.
        tabLayout.setChecked(0);
    }

    public void setupViews() {
        this.bindViews();
        reloadData();
    }

    public void loadColorBackgrounds() {
        Resources res = AppContext.get().getResources();
        colorBeans = new ArrayList<>();
        // Each color becomes an item whose id is its index, ranking is the color value and sort
        // order is 3; three colors give ids 0, 1 and 2.
        for (int i : res.getIntArray(R.array.colors)) {
            FilterMeta meta = new FilterMeta();
            meta.setId((long) colorBeans.size());
            meta.setRanking(i);
            meta.setSortOrder(3);
            colorBeans.add(meta);
        }
    }

    void toggleFilterList() {
        if (filterListView.getVisibility() == View.VISIBLE) {
            hideFilterList();
        } else {
            selectDefaultBackground();
        }
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    private void hideFilterList() {
    }

    private void setupAdapter() {
        adapter = new BackgroundListAdapter();
        // Uses colorBeans, so loadColorBackgrounds must run first, as reloadData does.
        adapter.setData2(colorBeans);
        filterListView.setAdapter(adapter);
        adapter.setItemsHidden(false);

        itemAnimator = new FilterItemAnimator(filterListView);
        itemAnimator.setAddAnimDuration(220L);
        itemAnimator.setRemoveAnimDuration(220L);
        filterListView.setItemAnimator(itemAnimator);

        // The adapter forwards row clicks to the helper, which calls the listener below with the
        // adapter position.
        final RecyclerClickHelper clickHelper = new RecyclerClickHelper(filterListView, adapter);
        adapter.setClickListener(clickHelper);
        clickHelper.setClickListener(new RecyclerClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Tapping the already selected row does nothing.
                if (adapter.getData() == null || position == adapter.getSelectedPosition()) {
                    return;
                }

                // Keeps the get below within the list; a stale or negative position is ignored.
                if (position >= adapter.getData().size() || position < 0) {
                    return;
                }

                if (position >= adapter.getData().size()) {
                    return;
                }
                FilterMeta clickedBackground = (FilterMeta) adapter.getData().get(position);
                // Background type 4 refers to a file that must still exist
                if (clickedBackground.getSortOrder() == 4
                        && !new File(clickedBackground.getSummary()).exists()) {
                    return;
                }
                // The row highlight moves only if the selection was accepted; selectBackground as
                // shown always returns true.
                if (!selectBackground(clickedBackground)) {
                    return;
                }

                adapter.selectAt(position, view);
            }
        });
    }

    public void reloadData() {

        loadColorBackgrounds();
        setupAdapter();
    }

    /**
     * 如果分类列表原本不处于显示状态，则选择当前分类默认的背景
     */
    private void selectDefaultBackground() {
        if (busy) {
            return;
        }
        if (filterListView.getVisibility() == View.VISIBLE) {
            hideFilterList();
            return;
        }
        // Highest valid index, passed as the bound to the picker.
        int last = colorBeans.size() - 1;
        FilterMeta defaultBackground = null;
        // With an empty list no pick is made and defaultBackground stays null, so nothing is
        // selected.
        if (colorBeans.size() > 0) {
            // Created lazily and kept, so successive toggles share one picker.
            if (this.indexPicker == null) {
                this.indexPicker = new RandomSequence();
            }
            int index = indexPicker.next(last);
            defaultBackground = colorBeans.get(index);
            // If the pick equals the current selection by id, one more pick is drawn; it is not
            // checked again, so the same background can still result.
            boolean retry = selectedBean != null
                    && (defaultBackground.getId().equals(selectedBean.getId()));
            if (retry) {
                index = indexPicker.next(last);
                defaultBackground = colorBeans.get(index);
            }
        }
        if (defaultBackground != null) {
            // Same file-existence rule as a list click for type 4 backgrounds.
            if (defaultBackground.getSortOrder() == 4
                    && !new File(defaultBackground.getSummary()).exists()) {
                return;
            }
            if (!selectBackground(defaultBackground)) {
                return;
            }
        }
    }

    public boolean selectBackground(FilterMeta background) {
        // Recorded before notifying, so the repeat check in selectDefaultBackground compares
        // against it next time.
        selectedBean = background;
        if (clickListener != null) {
            clickListener.onBackgroundChanged(background);
        }
        onSelectionChanged(background);
        return true;
    }


    private void onSelectionChanged(FilterMeta changedBackground) {
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshBackgroundCategory(EmptyToken token) {
        if (busy) {
            refreshedCategory = token;
        }
    }

    public String getSelectedBackgroundCategoryName() {
        return "";
    }

    public int getSeletcItemPosition() {
        // adapter exists only after setupAdapter, so this must not be called before inflation
        // finishes.
        return adapter.getSelectedPosition();
    }

    public void setSeletcItemPosition(int position) {
        adapter.selectPosition(position);
        // Full refresh so every row redraws its selected state.
        adapter.notifyDataSetChanged();
    }

    public interface BackgroundClickListener {
        public void onBackgroundChanged(FilterMeta meta);

        public void onColorClicked();

        public void onPhotoClicked();
    }
}
