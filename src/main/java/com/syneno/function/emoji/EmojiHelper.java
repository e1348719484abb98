/*
 * Indexes the bundled emoji assets by lower-cased base name once, when the class loads, and
 * resolves names to asset paths or decoded bitmaps.
 */
package com.syneno.function.emoji;

import android.graphics.Bitmap;

import com.android.absbase.AppContext;
import com.syneno.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Emoji 助手类
 */
public class EmojiHelper {
    private static Map<String, String> emojiMap = new HashMap();

    static {
        try {
            String[] emojiAssets = AppContext.getContext().getAssets().list("emoji");
            for (String item: emojiAssets) {
                // The key is the text before the first dot, lower-cased: "Smile.png" gives key
                // "smile" and path "emoji/Smile.png"; a later file with the same key replaces the
                // earlier one.
                emojiMap.put(item.split("\\.")[0].toLowerCase(), "emoji" + File.separator + item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lookup ignores case; an unknown name returns null, and a null name throws.
     */
    public static String getEmojiPath(String name) {
        return emojiMap.get(name.toLowerCase());
    }

    public static Bitmap loadEmojiBitmap(String name) {
        return BitmapUtils.decodeBitmap(getEmojiPath(name));
    }

}
