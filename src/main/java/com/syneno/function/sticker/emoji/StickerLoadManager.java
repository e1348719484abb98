/*
 * Owns a StickerLoadWorker and starts a load as soon as it is built. The worker calls loadCallback
 * on its background thread. The callback moves to the activity's UI thread, sets ready and
 * forwards to the listener, and it is skipped once the activity is released or finishing. release
 * drops the activity, stops the worker and clears EmojiManager.
 */
package com.syneno.function.sticker.emoji;

import android.app.Activity;

public class StickerLoadManager {

  private static final String TAG = StickerLoadManager.class.getSimpleName();
  private              Activity activity;

  private StickerLoadWorker loader;

  private boolean ready = false;

  private StickerLoadListener listener;

  public StickerLoadManager(Activity context) {
    this.activity = context;

    loader = new StickerLoadWorker();
    loader.addListener(loadCallback);

    // The load starts before setListener can be called, so a listener set later may miss the
    // callback; isReady covers that case.
    startLoad();
  }

  public void startLoad() {
    ready = false;
    loader.requestLoad();
  }

  public void reload() {
    ready = false;
    loader.requestReload();
  }

  public synchronized void release() {
    activity = null;
    loader.release();

    EmojiManager.getInstance().clear();
  }

  public boolean isReady() {
    return ready;
  }

  public void setReady(boolean ready) {
    this.ready = ready;
  }

  private StickerLoadListener loadCallback = new StickerLoadListener() {

    @Override
    public void onLoadFinished() {
      // activity is null after release, so callbacks that arrive late are ignored.
      if (activity != null && !activity.isFinishing()) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            setReady(true);
            if (listener != null) {
              listener.onLoadFinished();
            }
          }
        });
      }
    }

  };

  public void setListener(StickerLoadListener listener) {
    this.listener = listener;
  }
}
