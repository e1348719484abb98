/*
 * Base class holding one sticker panel's data: names, the Resources to read from, grid sizes in
 * pixels, display flags, icon, logo, title and state flags. Subclasses fill it through initialize,
 * the two load overloads and prepare. The base versions of these do nothing, except prepare, which
 * sets prepared. Plain getters and setters expose the fields. isPagingActive is the only method
 * that combines two of them.
 */
package com.syneno.function.sticker.emoji;

import android.content.Context;
import android.content.res.Resources;

public abstract class StickerPanelConfig {
  protected String[] names;

  /**
   * The group key. PluginStickerConfig also uses it as the package whose resources it reads by
   * name.
   */
  protected String packageName;
  protected Resources resources;
  /**
   * PluginStickerConfig sets it to false when loading fails; BuiltinStickerConfig sets it to true
   * directly.
   */
  protected boolean  loaded;

  protected int pageCount;
  protected int columnCount;

  protected int verticalSpacing;
  protected int horizontalSpacing;
  protected int emojiWidth;
  protected int emojiHeight;
  protected int itemWidth;
  protected int itemHeight;
  protected int pageHeight;

  protected int editEmojiWidth;
  protected int editEmojiHeight;

  //是否可以滑动
  protected boolean pagingEnabled = false;
  //是否可见
  protected boolean visible       = false;

  protected int iconResId;

  /**
   * No setter here; subclasses assign it directly, as BuiltinStickerConfig does from its sticker
   * set.
   */
  protected String logoPath;

  protected String title;

  /**
   * offline is assigned only by the PluginStickerConfig constructor here; otherwise it stays
   * false.
   */
  protected boolean prepared    = false;
  protected boolean offline     = false;
  /**
   * Private with no default, so getBackgroundColor returns 0 until a subclass sets it.
   */
  private   int     backgroundColor;

  public StickerPanelConfig(String packageName) {
    this.packageName = packageName;
  }

  /**
   * Only this constructor sets resources. Subclasses using the other constructor must assign it
   * themselves, or getResources returns null.
   */
  public StickerPanelConfig(String packageName, Resources resources) {
    this.packageName = packageName;
    this.resources = resources;
  }

  /**
   * No-op hook; ResourceStickerConfig overrides it.
   */
  public void initialize(Context c){

  }

  /**
   * No-op; PluginStickerConfig overrides this overload to load plugin resources.
   */
  public void load(Context c, String path, boolean offline) {

  }

  /**
   * No-op; BuiltinStickerConfig overrides this overload to copy a StickerSets entry.
   */
  public void load(Context c, String packageId, String title) {

  }

  /**
   * Overrides call this first so the prepared flag is set before their own work.
   */
  public void prepare() {
    prepared = true;
  }

  /**
   * Returns the stored array itself, so changes a caller makes are seen by the config.
   */
  public String[] getNames() {
    return names;
  }

  public void setNames(String[] names) {
    this.names = names;
  }

  public String getPackageName() {
    return packageName;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public int getColumnCount() {
    return columnCount;
  }

  public void setColumnCount(int columnCount) {
    this.columnCount = columnCount;
  }

  public int getPageCount() {
    return pageCount;
  }

  public void setPageCount(int pageCount) {
    this.pageCount = pageCount;
  }

  public int getEmojiWidth() {
    return emojiWidth;
  }

  public void setEmojiWidth(int emojiWidth) {
    this.emojiWidth = emojiWidth;
  }

  public int getEmojiHeight() {
    return emojiHeight;
  }

  public void setEmojiHeight(int emojiHeight) {
    this.emojiHeight = emojiHeight;
  }

  public int getVerticalSpacing() {
    return verticalSpacing;
  }

  public void setVerticalSpacing(int verticalSpacing) {
    this.verticalSpacing = verticalSpacing;
  }

  public int getHorizontalSpacing() {
    return horizontalSpacing;
  }

  public void setHorizontalSpacing(int horizontalSpacing) {
    this.horizontalSpacing = horizontalSpacing;
  }

  public int getItemWidth() {
    return itemWidth;
  }

  public void setItemWidth(int itemWidth) {
    this.itemWidth = itemWidth;
  }

  public int getItemHeight() {
    return itemHeight;
  }

  public void setItemHeight(int itemHeight) {
    this.itemHeight = itemHeight;
  }

  public int getPageHeight() {
    return pageHeight;
  }

  public void setPageHeight(int pageHeight) {
    this.pageHeight = pageHeight;
  }

  public int getEditEmojiWidth() {
    return editEmojiWidth;
  }

  public void setEditEmojiWidth(int editEmojiWidth) {
    this.editEmojiWidth = editEmojiWidth;
  }

  public int getEditEmojiHeight() {
    return editEmojiHeight;
  }

  public void setEditEmojiHeight(int editEmojiHeight) {
    this.editEmojiHeight = editEmojiHeight;
  }

  public Resources getResources() {
    return resources;
  }

  public boolean isPagingEnabled() {
    return pagingEnabled;
  }

  public void setPagingEnabled(boolean pagingEnabled) {
    this.pagingEnabled = pagingEnabled;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public int getIconResId() {
    return iconResId;
  }

  public void setIconResId(int iconResId) {
    this.iconResId = iconResId;
  }

  public String getLogoPath() {
    return logoPath;
  }

  /**
   * Not visible always gives true; visible gives pagingEnabled. So visible=false with
   * pagingEnabled=false gives true, and visible=true with pagingEnabled=false gives false.
   */
  public boolean isPagingActive() {
    return isVisible() ? isPagingEnabled() : true;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public boolean isPrepared() {
    return prepared;
  }

  public void setPrepared(boolean prepared) {
    this.prepared = prepared;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public boolean isOffline() {
    return offline;
  }
}
