package com.syneno.function.edit.ui;

/**
 * Callbacks of the sticker panel's pages.
 */
public class Callbacks {
    /** Handed to EmojiPagerAdapter, which keeps it for its pages; they report nothing yet. */
    public interface Listener {
    }
}
