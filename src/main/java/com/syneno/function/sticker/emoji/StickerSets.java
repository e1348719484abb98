/*
 * Static registry of the two built-in sticker sets. Class setup builds each set, calls its load
 * and registers it by package id in insertion order. It reads AppContext, so that context must be
 * ready before this class is first touched. The emoji set takes names from a string array and
 * paths from EmojiHelper. The world-cup set lists an asset folder. Both leave iconResIds null, so
 * BuiltinStickerConfig always takes their paths.
 */
package com.syneno.function.sticker.emoji;

import android.text.TextUtils;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.function.emoji.EmojiHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StickerSets {
  public static final EmojiStickerSet emojiSet;
  public static final WorldCupStickerSet worldCupSet;
  /**
   * Insertion order keeps the emoji set ahead of the world-cup set when iterated;
   * BuiltinStickerConfig looks sets up here by id.
   */
  public static final Map<String, StickerSet> setsByPackage = new LinkedHashMap<>();

  static {
    emojiSet = new EmojiStickerSet();
    emojiSet.load();

    worldCupSet = new WorldCupStickerSet();
    worldCupSet.load();

    setsByPackage.put(emojiSet.getPackageId(), emojiSet);
    setsByPackage.put(worldCupSet.getPackageId(), worldCupSet);
  }

  public static class EmojiStickerSet extends StickerSet {
    private static final String TAG = EmojiHelper.class.getName();

    @Override
    protected void load() {
      title = "emoji";
      names = AppContext.getContext().getResources().getStringArray(R.array.sticker_emojis);
      // paths lines up with names by index, one path per name.
      paths = new String[names.length];
      for (int i = 0; i < names.length; i++) {
        paths[i] = EmojiHelper.getEmojiPath(names[i]);
      }
      packageId = "com.syneno.plugins.sticker.inside.emoji";
      loaded = true;
      iconResIds = null;
      iconResId = R.drawable.gird_icon_emoji;
    }
  }

  public static class WorldCupStickerSet extends StickerSet {
    private static final String TAG = EmojiHelper.class.getName();

    @Override
    protected void load() {
      title = "world cup";
      packageId = "com.syneno.plugins.sticker.inside.worldcup";
      // Set before listing, so if the asset list throws IOException, names and paths stay null
      // while the set still reports loaded.
      loaded = true;
      String path = "stickers/flag/512";
      try {
        String[] files = AppContext.getContext().getAssets().list(path);
        ArrayList<String> fileList = new ArrayList<>(files.length);
        for (String file : files) {
          // Empty entries are skipped, so indexes stay dense. A file x.png gets the name x.png and
          // the path stickers/flag/512/x.png.
          if (!TextUtils.isEmpty(file)) {
            fileList.add(file);
          }
        }
        int length = fileList.size();
        paths = new String[length];
        names = new String[length];
        for (int i = 0; i < length; i++) {
          names[i] = fileList.get(i);
          paths[i] = path + File.separator + names[i];
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      iconResIds = null;
      iconResId = R.drawable.strick_logo_worldcup;
      logoPath = "stickers/flag/logo/strick_logo.png";
    }
  }

  /**
   * Each subclass's load must set packageId before registration, because the static block keys the
   * map by getPackageId.
   */
  public static abstract class StickerSet {
    protected String[] names;
    protected String[] paths;
    protected int iconResId;
    protected int[] iconResIds;
    protected String title;
    protected String packageId;

    protected boolean loaded = false;

    protected String logoPath;

    protected abstract void load();

    public String getPackageId() {
      return packageId;
    }

    public boolean isLoaded() {
      return loaded;
    }

    public String[] getPaths() {
      return paths;
    }

    public int[] getIconResIds() {
      return iconResIds;
    }

    public int getIconResId() {
      return iconResId;
    }

    public String getLogoPath() {
      return logoPath;
    }

    public String[] getNames() {
      return names;
    }

    public String getTitle() {
      return title;
    }
  }
}
