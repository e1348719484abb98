/*
 * Builds the sticker panel's pages from EmojiManager and checks their order, their content, and
 * how the stored recent-emoji preference is read. buildPages fills the passed map with a PageState
 * per pack, which is read here for the built-in emoji pack. getEmojiBeans returns the entries of
 * one page. Rebuilding after each preference write shows the recent page is read from preferences
 * again on every build.
 */
package com.syneno.function.sticker.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.syneno.bean.EmojiBean;
import com.syneno.bean.EmojiPageInfo;
import com.syneno.bean.PageState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {

    /**
     * Joins names with single spaces and trims the trailing one, so an empty list gives an empty
     * string.
     */
    private static String names(ArrayList<EmojiBean> beans) {
        StringBuilder b = new StringBuilder();
        for (EmojiBean bean : beans) {
            b.append(bean.getName()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void panelPagesHoldTheRecentPageAndTheBuiltInStickers() {
        // A shared singleton; StoreTestSupport clears its instance field for the store tests.
        EmojiManager manager = EmojiManager.getInstance();
        HashMap<String, PageState> states = new HashMap<>();
        ArrayList<EmojiPageInfo> pages = manager.buildPages(false, states, true);

        // Recent first (the default five), then 20 emoji on 2 pages of 15, then the 8 flags.
        assertTrue(pages.get(0).isType(7));
        assertEquals("smile laugh love sad party", names(manager.getEmojiBeans(pages.get(0))));
        PageState emoji = states.get("com.syneno.plugins.sticker.inside.emoji");
        // The expected 1 and 2 match the emoji's first page at position 1 and its two pages: 20
        // emoji at 15 a page split as 15 and 5.
        assertEquals(1, emoji.getIndex());
        assertEquals(2, emoji.getTotal());
        assertEquals(15, manager.getEmojiBeans(pages.get(1)).size());
        assertEquals(5, manager.getEmojiBeans(pages.get(2)).size());
        ArrayList<EmojiBean> flags = manager.getEmojiBeans(pages.get(3));
        assertEquals(8, flags.size());
        assertNotNull(manager.getBitmap(flags.get(0)));

        // A stored recent list is read against the emoji set; unknown names are dropped.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_last_use_emoji", "heart#nothing#star").commit();
        EmojiPageInfo recent = manager.buildPages(false, states, true).get(0);
        assertEquals("heart star", names(manager.getEmojiBeans(recent)));
        // One with no known name at all falls back to the default five.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_last_use_emoji", "nothing#gone").commit();
        recent = manager.buildPages(false, states, true).get(0);
        assertEquals("smile laugh love sad party", names(manager.getEmojiBeans(recent)));
    }
}
