/*
 * Called once a load or reload request has been handled; StickerLoadWorker calls it on its own
 * background thread.
 */
package com.syneno.function.sticker.emoji;

public interface StickerLoadListener {
  void onLoadFinished();
}
