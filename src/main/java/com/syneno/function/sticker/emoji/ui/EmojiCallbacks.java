/*
 * Groups two callback interfaces: one receives a StickerItem to apply or asks for a refresh, the
 * other signals readiness.
 */
package com.syneno.function.sticker.emoji.ui;

import com.syneno.function.edit.StickerItem;

public class EmojiCallbacks {
    public interface ApplyCallback {
        void onApply(StickerItem item);

        void onRefresh();
    }

    public interface ReadyListener {
        void onReady();
    }
}
