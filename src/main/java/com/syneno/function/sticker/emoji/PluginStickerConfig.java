/*
 * Reads a sticker panel's settings from another installed package's resources, obtained through
 * PluginResourceProvider. The constructor stores offline and then calls load. load fetches the
 * resources, sets the title and, if asked, calls prepare. prepare reads names, grid sizes, colour
 * and icon by resource name from that package. If the resources can't be loaded, loaded stays
 * false and prepare reads nothing.
 */
package com.syneno.function.sticker.emoji;

import android.content.Context;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.ui.PluginResourceProvider;

public class PluginStickerConfig extends StickerPanelConfig {
  private String pluginPackage;
  private int pageNumber;

  /**
   * super(packageName) leaves resources null until load assigns them; offline is set before load
   * runs.
   */
  public PluginStickerConfig(Context c, String packageName, String pluginPackage, boolean prepare, boolean offline, int pageNumber) {
    super(packageName);
    this.offline = offline;
    this.pageNumber = pageNumber;
    load(c, pluginPackage, prepare);

  }

  @Override
  public void load(Context c, String pluginPackage, boolean prepare) {
    try {
      // A null result or any throw sets loaded to false; pluginPackage is stored only on success.
      this.resources = PluginResourceProvider.loadResources(pluginPackage, this.packageName);
      if (resources != null) {
        loaded = true;
        this.pluginPackage = pluginPackage;
        // The title is the plugin's own app_name string, looked up by name in its package.
        setTitle(resources.getString(resources.getIdentifier("app_name", "string", packageName)));
        if (prepare) {
          prepare();
        }
      } else {
        this.loaded = false;
      }
    } catch (Throwable e) {
      e.printStackTrace();
      this.loaded = false;
    }
  }

  @Override
  public void prepare() {
    // Runs once: super.prepare sets the prepared flag before the reads, so later calls do nothing.
    if (!isPrepared()) {
      super.prepare();
      if (isLoaded()) {
        // Each lookup resolves an exact resource name in the plugin package, so names such as
        // emoji_Height must match including case.
        int stickerNames = resources.getIdentifier("sticker_name", "array", packageName);
        setNames(resources.getStringArray(stickerNames));

        setColumnCount(resources.getInteger(resources.getIdentifier("emoji_col_num", "integer", packageName)));
        setPageCount(resources.getInteger(resources.getIdentifier("emoji_page_num", "integer", packageName)));

        setVerticalSpacing(resources.getDimensionPixelSize(resources.getIdentifier("vertical_spacing", "dimen", packageName)));
        setHorizontalSpacing(resources.getDimensionPixelSize(resources.getIdentifier("horizontal_spacing", "dimen", packageName)));
        setEmojiWidth(resources.getDimensionPixelSize(resources.getIdentifier("emoji_width", "dimen", packageName)));
        setEmojiHeight(resources.getDimensionPixelSize(resources.getIdentifier("emoji_Height", "dimen", packageName)));
        setItemWidth(resources.getDimensionPixelSize(resources.getIdentifier("item_width", "dimen", packageName)));
        setItemHeight(resources.getDimensionPixelSize(resources.getIdentifier("item_height", "dimen", packageName)));
        setPageHeight(resources.getDimensionPixelSize(resources.getIdentifier("page_height", "dimen", packageName)));
        setEditEmojiWidth(resources.getDimensionPixelSize(resources.getIdentifier("edit_emoji_width", "dimen", packageName)));
        setEditEmojiHeight(resources.getDimensionPixelSize(resources.getIdentifier("edit_emoji_height", "dimen", packageName)));

        int bColor = resources.getIdentifier("bg_color", "color", packageName);
        // getIdentifier returns 0 when bg_color is absent, so the panel falls back to the app's
        // default colour.
        if (bColor != 0) {
          setBackgroundColor(resources.getColor(bColor));
        } else {
          setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.emoji_pannel_default_background_color));
        }

        setVisible(false);
        setPagingEnabled(true);

        // Two steps: the sticker_icon_name string holds a drawable name, which is then resolved to
        // a drawable id in the plugin package.
        int iconName = resources.getIdentifier(resources.getString(resources.getIdentifier("sticker_icon_name", "string", packageName)), "drawable", packageName);
        setIconResId(iconName);
      }
    }
  }

}
