/*
 * Declares callbacks for an emoji being selected and for cancel, confirm and show events.
 */
package com.syneno.function.sticker.emoji.ui;

import com.syneno.bean.EmojiBean;

public class EmojiActions {
    public interface EmojiActionListener {
        void onEmojiSelected(EmojiBean bean);

        void onCancel();

        void onConfirm();

        void onShow();
    }
}
