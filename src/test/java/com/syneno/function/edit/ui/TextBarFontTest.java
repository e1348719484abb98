/*
 * Runs a local store server on a temporary folder, lists the store's fonts through EffectHelper,
 * and clicks the last one in a TextBarView's font list. The click is expected to download and
 * install the font package and then report its typeface and id to the bar's listener, which
 * happens asynchronously, so the check polls until the id arrives. The server is always stopped
 * afterwards, even when an assertion fails.
 */
package com.syneno.function.edit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.syneno.R;
import com.syneno.function.effect.EffectHelper;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.StoreTestSupport;
import com.syneno.ui.font.FontListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.List;

import store.server.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class TextBarFontTest {

    @Test
    public void aStoreFontDownloadsUnzipsAndGivesATypeface() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server serves from a new empty temporary folder; the finally block stops it whatever
        // selectStoreFont throws.
        StoreServer server = StoreTestSupport.startServer(Files.createTempDirectory("store").toFile());
        try {
            selectStoreFont(app);
        } finally {
            server.stop();
        }
    }

    private void selectStoreFont(Application app) throws Exception {
        // The preload must come before getEffects, which then lists the store's fonts, with
        // "font.symbols" last.
        StoreTestSupport.preload();
        // The bar is inflated with no parent, so it is never laid out; init must run before a
        // listener is set or a font clicked.
        TextBarView bar = (TextBarView) LayoutInflater.from(app).inflate(R.layout.layout_text_bar, null);
        bar.init();
        // A two-slot array lets the anonymous listener write back: slot 0 holds the typeface and
        // slot 1 the font id.
        final Object[] selected = new Object[2];
        bar.setTextBarListener(new TextBarView.TextBarListener() {
            public void onFontSelected(Typeface font, String fontID) {
                selected[0] = font;
                selected[1] = fontID;
            }
            public void onStyleChanged(int color, int bgColor, int colorIndex, int styleMode) { }
            public void onConfirm(String text) { }
            public void onCancel() { }
        });
        List<EffectBean> fonts = EffectHelper.getInstance().getEffects();
        int position = fonts.size() - 1;
        EffectBean font = fonts.get(position);
        assertEquals("font.symbols", font.getPkgName());

        // onItemClick is called directly with a fresh FontListItem as the clicked view and the
        // position doubling as the id.
        bar.onItemClick((RecyclerView) bar.findViewById(R.id.fontlistview), new FontListItem(app), position, position);
        // Slot 1 is written only by the listener's callback, so polling on it waits out the
        // download and install.
        StoreTestSupport.waitFor(() -> selected[1] != null);
        assertEquals("font.symbols", selected[1]);
        assertTrue(EffectHelper.isInstalled(font));
        assertNotNull(selected[0]);
        // The returned typeface is the font from the package, not the platform default.
        assertNotSame(Typeface.DEFAULT, selected[0]);
    }
}
