/*
 * Builds the panel settings for one of the built-in sticker sets kept in StickerSets, looked up by
 * package id. The constructor hands the app's own package name and resources to the base class and
 * then calls load. load copies the names, icon and logo from the set and marks the config loaded
 * and prepared at once, because everything is already in memory. Grid sizes come from this app's
 * dimension resources. The inside-emoji package gets 5 columns and a page count of 15, and every
 * other package gets 4 and 8.
 */
package com.syneno.function.sticker.emoji;

import android.content.Context;

import com.android.absbase.AppContext;
import com.syneno.R;

public class BuiltinStickerConfig extends StickerPanelConfig {
  private int[] iconResIds;
  private String[] emojiNames;
  private boolean showTitle = true;

  private boolean debugMode = false;

  public BuiltinStickerConfig(Context context, String packageId, String title) {
    super(context.getPackageName(), context.getResources());
    load(context, packageId, title);
  }

  @Override
  public void load(Context context, String packageId, String title) {
    loaded = true;
    // An id that is not a key of setsByPackage yields null here, and the next line throws a
    // NullPointerException, so callers must pass a registered package id.
    StickerSets.StickerSet stickerSet = StickerSets.setsByPackage.get(packageId);
    names = stickerSet.getNames();
    // Only one of emojiNames and iconResIds is filled, and the other stays null, so readers must
    // null-check both getters. Both sets in StickerSets set loaded to true, so they take the path
    // branch.
    if (stickerSet.isLoaded()) {
      emojiNames = stickerSet.getPaths();
    } else {
      iconResIds = stickerSet.getIconResIds();
    }
    iconResId = stickerSet.getIconResId();
    logoPath = stickerSet.getLogoPath();

    setPrepared(true);

    setTitle(title);
    visible = false;
    pagingEnabled = false;
    setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.emoji_pannel_default_background_color));

    // Any id other than the inside-emoji one, such as the world-cup set, falls to the else branch
    // with the sticker_ar sizes.
    if ("com.syneno.plugins.sticker.inside.emoji".equals(packageId)) {
      if (debugMode) {
      }

      columnCount = 5;
      pageCount = 15;

      verticalSpacing = 0;
      emojiWidth = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_size);

      emojiHeight = emojiWidth;
      itemWidth = resources.getDimensionPixelSize(R.dimen.default_button_size);

      itemHeight = itemWidth;
      pageHeight = resources.getDimensionPixelSize(R.dimen.image_edit_grid_height);
      editEmojiWidth = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_default_size);
      editEmojiHeight = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_default_size);
    } else {
      columnCount = 4;
      pageCount = 8;

      verticalSpacing = resources.getDimensionPixelSize(R.dimen.sticker_ar_item_margin);
      emojiWidth = resources.getDimensionPixelSize(R.dimen.sticker_ar_default_size);

      emojiHeight = emojiWidth;
      itemWidth = resources.getDimensionPixelSize(R.dimen.sticker_ar_default_button_size);

      itemHeight = itemWidth;
      pageHeight = resources.getDimensionPixelSize(R.dimen.sticker_ar_grid_height);
      editEmojiWidth = resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size);
      editEmojiHeight = resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size);
    }
  }

  public int[] getIconResIds() {
    return iconResIds;
  }

  public String[] getEmojiNames() {
    return emojiNames;
  }

  public boolean isShowTitle() {
    return showTitle;
  }
}
