/*
 * Runs sticker loading on its own HandlerThread, one request at a time in the order sent. Message
 * 0x100 only calls EmojiManager.getInstance() and then notifies listeners. Message 0x101 also
 * calls load on that instance with the app context. Listeners run on the worker thread, not the UI
 * thread.
 */
package com.syneno.function.sticker.emoji;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.android.absbase.AppContext;

import java.util.ArrayList;

public class StickerLoadWorker {

  private static final String TAG  = StickerLoadWorker.class.getSimpleName();
  private              Handler  handler;
  private              Looper   looper;

  private ArrayList<StickerLoadListener> listeners = new ArrayList<>();
  private HandlerThread                  thread;

  public StickerLoadWorker() {
    thread = new HandlerThread(TAG, 5);
    thread.start();
    // getLooper waits until the started thread has its looper, so start must come first.
    looper = thread.getLooper();
    createHandler(looper);
  }

  private void createHandler(Looper looper) {
    handler = new Handler(this.looper) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          // Only obtains the instance, without calling load, then reports finished.
          case 0x100:
            EmojiManager.getInstance();
            for (StickerLoadListener listener : listeners) {
              listener.onLoadFinished();
            }
            break;

          case 0x101:
            EmojiManager.getInstance().load(AppContext.getContext());
            for (StickerLoadListener listener : listeners) {
              listener.onLoadFinished();
            }
            break;
        }
      }
    };
  }

  public void requestLoad() {
    handler.sendEmptyMessage(0x100);
  }

  public void requestReload() {
    handler.sendEmptyMessage(0x101);
  }

  public void addListener(StickerLoadListener listener) {
    listeners.add(listener);
  }

  /**
   * Clears listeners first so no callback runs after release, then quits the looper; messages
   * still queued are dropped.
   */
  public void release() {
    try {
      listeners.clear();
      looper.quit();
      handler.removeCallbacksAndMessages(null);
    } catch (Throwable e) {
    }
  }
}
