/*
 * Checks that the sticker bar shows four pager pages and three tabs, that a tab click moves the
 * pager to that tab's first page, and that a tap on a grid cell passes the chosen sticker to the
 * registered listener.
 */
package com.syneno.function.edit.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.syneno.R;
import com.syneno.bean.EmojiBean;
import com.syneno.function.sticker.emoji.ui.EmojiActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EmojiBarViewTest {

    @Test
    public void tabsTurnThePagerAndATappedStickerIsPicked() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        // The bar is inflated against the root so its layout params resolve, but attachToRoot is
        // false, so it is added by hand on the next line.
        EmojiBarView bar = (EmojiBarView) LayoutInflater.from(root.getContext())
                .inflate(R.layout.layout_sticker_bar, root, false);
        root.addView(bar);
        final ArrayList<EmojiBean> picked = new ArrayList<>();
        bar.setStickerViewListener(new EmojiActions.EmojiActionListener() {
            public void onEmojiSelected(EmojiBean bean) { picked.add(bean); }
            public void onCancel() { }
            public void onConfirm() { }
            public void onShow() { }
        });
        // The listener is set before the refresh, so whatever the refresh wires to the grids
        // already has it to report to.
        bar.refreshEmojis();

        // Recent, emoji (2 pages), world cup; one tab each for recent, emoji and world cup.
        ViewPager pager = (ViewPager) bar.findViewById(R.id.emoji_pager);
        LinearLayout tabs = (LinearLayout) bar.findViewById(R.id.emoji_tabs);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, tabs.getChildCount());
        // The third tab jumps to page 3, not 2, because the emoji tab's content spans pages 1 and
        // 2.
        tabs.getChildAt(2).performClick();
        assertEquals(3, pager.getCurrentItem());

        tabs.getChildAt(1).performClick();
        // The page view is fetched straight from the adapter, so no pager layout or scroll pass is
        // needed to reach its grid.
        ViewGroup page = (ViewGroup) pager.getAdapter().instantiateItem(pager, 1);
        GridView grid = (GridView) page.getChildAt(0);
        // The first emoji page holds 15 cells, and the cell at position 2 is expected to be the
        // one named "wink".
        assertEquals(15, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        assertEquals("wink", picked.get(0).getName());
    }
}
