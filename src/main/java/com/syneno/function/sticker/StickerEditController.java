package com.syneno.function.sticker;

import com.syneno.function.edit.StickerItem;
import com.syneno.function.sticker.emoji.ui.EmojiCallbacks;

/**
 * Operations a sticker editing surface exposes: scaling and rotation, painting with undo, redo and
 * reset, and entering or leaving paint mode.
 */
public interface StickerEditController {
  void setScale(float scale);

  void setRotation(float rotation);

  void setPaintColor(int colorCode);

  void undoPaint();

  void redoPaint();

  void resetPaint();

  StickerItem getCurrentBean();

  void saveSticker();

  void finishEditing();

  void setCanPaint(boolean canPaint);

  void setDrawPaintWidthCircle(boolean mode);

  void setPaintMode(int paintMode);

  void setPaintStyle(int paintStyle);

  void setShowSrc(boolean showSrc);

  void setStickerEditSettingListener(EmojiCallbacks.ApplyCallback listener);

  /** Drops the colour adjustments of the current sticker. */
  void clearAdjustHistory();

  /** Takes back the last brush stroke of the current sticker. */
  void undoStroke();

  void setSaturation(float saturation);
}
