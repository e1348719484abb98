/*
 * Stores an icon name and a folder name, then initialize runs the base no-op and prepare, which
 * only marks the config prepared.
 */
package com.syneno.function.sticker.emoji;

import android.content.Context;

public class ResourceStickerConfig extends StickerPanelConfig {

  private String iconName;
  private String resourceName;

  public ResourceStickerConfig(Context c, String packageName, String iconName, String iconFolderName) {
    super(packageName);
    this.iconName = iconName;
    this.resourceName = iconFolderName;
    initialize(c);
  }

  @Override
  public void initialize(Context c) {
    super.initialize(c);
    prepare();
  }

  @Override
  public void prepare() {
    super.prepare();
  }
  public String getResourceName() {
    return resourceName;
  }
}
