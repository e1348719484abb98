/*
 * Builds a sticker panel whose page list and tab row both come from EmojiManager.buildPages, which
 * also fills pageStates with each pack's first page index and page count. Tabs, pager position and
 * tab highlighting all read pageStates. Selecting a tab turns the pager, and turning the pager
 * checks the tab whose page range holds the new page. A pack and scroll position requested before
 * the catalogue is ready are kept, applied by the next refreshEmojis, then cleared.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.syneno.R;
import com.syneno.bean.EmojiBean;
import com.syneno.bean.EmojiPageInfo;
import com.syneno.bean.PageState;
import com.syneno.function.sticker.emoji.EmojiManager;
import com.syneno.function.sticker.emoji.StickerLoadManager;
import com.syneno.function.sticker.emoji.ui.EmojiActions;
import com.syneno.function.sticker.emoji.ui.EmojiCheckableItem;
import com.syneno.function.sticker.emoji.ui.EmojiPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The sticker panel: a row of pack tabs over a pager of sticker grids (the recent stickers first,
 * then one or more pages per pack), with a loading state until StickerLoadManager has built the
 * catalogue. A tapped sticker goes to the EmojiActionListener.
 */
public class EmojiBarView extends LinearLayout implements AdapterView.OnItemClickListener {
    private EmojiActions.EmojiActionListener listener;
    private View emojiPanel;
    private View loadingView;
    private LinearLayout tabsLayout;
    private ViewPager pager;
    private EmojiPagerAdapter adapter;
    /** Each pack's first page and page count, filled by EmojiManager.buildPages. */
    private final HashMap<String, PageState> pageStates = new HashMap<>();
    /**
     * Replaced on every refreshEmojis; the adapter receives each new list through setItems.
     */
    private ArrayList<EmojiPageInfo> pages = new ArrayList<>();
    private final ArrayList<EmojiCheckableItem> tabs = new ArrayList<>();
    private String selectPakName;
    /**
     * Sticker offset within the pending pack, or -1 for none; refreshEmojis converts it to a page.
     */
    private int stickerScrollPosition = -1;

    public EmojiBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        emojiPanel = findViewById(R.id.emoji_panel);
        loadingView = findViewById(R.id.emoji_loading);
        tabsLayout = findViewById(R.id.emoji_tabs);
        pager = findViewById(R.id.emoji_pager);
        // The adapter starts with the still empty pages list; the real pages arrive in
        // refreshEmojis.
        adapter = new EmojiPagerAdapter(this, getContext(), pages, this, null, null);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the checked tab in step with swipes as well as with tab taps.
                checkTabOf(position);
            }
        });
    }

    public void setManager(StickerLoadManager manager) {
        // When the manager is not ready, the loading view stays and no pages are built here.
        if (manager.isReady()) {
            hideLoading();
            refreshEmojis();
        }
    }

    public void setStickerViewListener(EmojiActions.EmojiActionListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onShow();
        }
    }

    /** Shows or hides the pager; the tab row stays, and a tap on a tab opens the pager again. */
    public void setPanelVisible(boolean visible, boolean anim) {
        // Nothing happens when the pager is already in the requested state, so the animation does
        // not replay.
        if (visible == (emojiPanel.getVisibility() == VISIBLE)) {
            return;
        }
        emojiPanel.setVisibility(visible ? VISIBLE : GONE);
        if (anim) {
            emojiPanel.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    visible ? R.anim.bottom_in : R.anim.bottom_out));
        }
    }

    /** Tells the listener that the opened pager takes the stickers' touches again. */
    public void onPanelStateChanged(boolean visible) {
        if (visible && listener != null) {
            listener.onShow();
        }
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    /** Rebuilds the pages and tabs from EmojiManager, then applies a pending pack selection. */
    public void refreshEmojis() {
        pages = EmojiManager.getInstance().buildPages(false, pageStates, true);
        // The adapter gets the new list and is notified before the tabs are rebuilt and a page is
        // selected, so setCurrentItem sees the new page count.
        adapter.setItems(pages);
        adapter.notifyDataSetChanged();
        buildTabs();
        if (selectPakName != null && !selectPakName.isEmpty()) {
            selectPackage(selectPakName, false);
            PageState state = pageStates.get(selectPakName);
            if (state != null && stickerScrollPosition >= 0 && state.getTotal() > 0) {
                // For example, a position of 25 with 12 stickers per page gives page 2. For a pack
                // that starts at index 5 and holds 2 pages, min(2, 1) clamps this to 1 and the
                // pager opens item 6.
                int page = stickerScrollPosition / pages.get(state.getIndex()).getPageSize();
                pager.setCurrentItem(state.getIndex() + Math.min(page, state.getTotal() - 1), false);
            }
            // The pending request is cleared so that later refreshes do not jump back to it.
            selectPakName = null;
            stickerScrollPosition = -1;
        } else {
            // Without a pending pack the current page is kept and only its tab is checked, since
            // the tabs were just recreated unchecked.
            checkTabOf(pager.getCurrentItem());
        }
    }

    private void buildTabs() {
        tabsLayout.removeAllViews();
        tabs.clear();
        ArrayList<Map.Entry<String, PageState>> entries = new ArrayList<>();
        for (Map.Entry<String, PageState> entry : pageStates.entrySet()) {
            // Packs with no pages get no tab.
            if (entry.getValue().getTotal() > 0) {
                entries.add(entry);
            }
        }
        // Tabs in page order: the recent page first, then the packs.
        Collections.sort(entries, (a, b) -> a.getValue().getIndex() - b.getValue().getIndex());
        int size = getResources().getDimensionPixelSize(R.dimen.default_button_size);
        for (Map.Entry<String, PageState> entry : entries) {
            final String pkg = entry.getKey();
            EmojiCheckableItem tab = new EmojiCheckableItem(getContext());
            tab.setPackageName(pkg);
            tab.setOnClickListener(v -> {
                selectPackage(pkg, true);
                // A tap on a tab while the pager is hidden also opens it with the animation and
                // tells the listener.
                if (emojiPanel.getVisibility() != VISIBLE) {
                    setPanelVisible(true, true);
                    onPanelStateChanged(true);
                }
            });
            tabs.add(tab);
            tabsLayout.addView(tab, new LayoutParams(size, size));
        }
    }

    private void checkTabOf(int page) {
        for (EmojiCheckableItem tab : tabs) {
            PageState state = pageStates.get(tab.getPackageName());
            // A pack owns pages from index to index + total - 1. For example, index 3 and total 2
            // check its tab for pages 3 and 4 only.
            boolean checked = state != null && page >= state.getIndex() && page < state.getIndex() + state.getTotal();
            tab.setChecked(checked);
            tab.setBackgroundColor(checked ? getResources().getColor(R.color.accent_color) : Color.TRANSPARENT);
        }
    }

    public void setSelectPakName(String pkg) {
        this.selectPakName = pkg;
    }

    /** There is no GIF page (no GIF pack loader exists), so a GIF selection has nowhere to go. */
    public void setGifTitle(String title) {
    }

    public void setStickerAutoScrollPosition(int position) {
        this.stickerScrollPosition = position;
    }

    /** See setGifTitle. */
    public void setGifAutoScrollPosition(int position) {
    }

    public View getEmojiPanel() {
        return emojiPanel;
    }

    /** Turns the pager to the first page of the pack and checks its tab. */
    public void selectPackage(String pkg, boolean smooth) {
        PageState state = pageStates.get(pkg);
        if (state != null) {
            // An unknown package is ignored, leaving the pager and tabs as they are.
            pager.setCurrentItem(state.getIndex(), smooth);
            checkTabOf(state.getIndex());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item or a missing listener makes the tap do nothing.
        EmojiBean bean = (EmojiBean) parent.getItemAtPosition(position);
        if (bean != null && listener != null) {
            listener.onEmojiSelected(bean);
        }
    }
}
