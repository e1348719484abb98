/*
 * Finds icon bitmaps for emoji grid items and decodes them off the main thread when needed.
 * loadIcon tries three sources in turn: a bitmap already held by the bean, then the static
 * sharedIconCache, then an IconDecodeTask on a fixed thread pool. The task posts message 100 to a
 * main-looper handler, which sets the bitmap only if the item still shows the same sticker, and
 * then caches it. decodeIcon is a separate synchronous path with its own per-instance cache.
 */
package com.syneno.function.sticker.emoji;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.absbase.AppContext;
import com.android.absbase.utils.LimitedLinkedHashMap;
import com.syneno.bean.EmojiBean;
import com.syneno.function.sticker.emoji.ui.EmojiItem;
import com.syneno.utils.BitmapUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class EmojiIconLoader {
  protected ExecutorService executor;
  private   Handler         handler;
  private   HashMap<String, Bitmap> iconCache;
  /**
   * Static, so every loader shares it. The first constructor call creates it, and it is never
   * replaced. Keys have the form package + separator + name.
   */
  private static LinkedHashMap<String, Bitmap> sharedIconCache;

  private static final ThreadFactory threadFactory;
  /**
   * Stays 1 if the CPU directory can't be listed: a null from listFiles throws inside the try, and
   * the exception is caught. Only entries named cpu plus a single digit are counted, so cpu0 to
   * cpu7 gives 8.
   */
  private static       int           threadCount = 1;

  static {
    try {
      File                 dir         = new File("/sys/devices/system/cpu/");
      if (dir != null) {
        File[]      files       = dir.listFiles(new FileFilter() {
          @Override
          public boolean accept(File pathname) {
            return Pattern.matches("cpu[0-9]", pathname.getName());
          }
        });

        threadCount = files.length;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    threadFactory = new ThreadFactory() {
      private final AtomicInteger counter = new AtomicInteger(1);

      @Override
      public Thread newThread(Runnable r) {
        return new Thread(r, "EmojiIconTask #" + this.counter.getAndIncrement());
      }
    };
  }

  public EmojiIconLoader() {
    super();

    handler = new Handler(Looper.getMainLooper()) {

      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 100) {
          IconLoadResult result = (IconLoadResult) msg.obj;
          EmojiBean emoji = (EmojiBean) result.item.getTag();
          if (result.bitmap != null && !result.bitmap.isRecycled() && result.item != null && emoji != null && result.bean != null) {
            // The item may have been rebound to another sticker while the decode ran, so the
            // bitmap is applied only if the item's current tag has the same package and name.
            if (result.bean.getPackageName().equals(emoji.getPackageName())
                && result.bean.getName().equals(emoji.getName())) {
              result.item.setIconBitmap(result.bitmap);
              sharedIconCache.put(emoji.getPackageName() + File.separator + emoji.getName(), result.bitmap);
            }
          }
        }
      }
    };

    iconCache = new HashMap<>();
    // One thread more than the counted CPUs, so 8 cores give 9 threads.
    executor = Executors.newFixedThreadPool(threadCount + 1, threadFactory);

    if (sharedIconCache == null) {
      sharedIconCache = new LimitedLinkedHashMap<>(56, 0.5f, true);
    }
  }

  /**
   * When the executor has been shut down, the request is dropped and the item keeps whatever icon
   * it had.
   */
  public void loadIcon(EmojiItem item, EmojiBean bean) {
    if (bean.hasIconBitmap()) {
      item.setIconBitmap(bean.getIconHolder().getBitmap());
      sharedIconCache.put(bean.getPackageName() + File.separator + bean.getName(), bean.getIconHolder().getBitmap());
    } else {
      Bitmap bitmap = sharedIconCache.get(bean.getPackageName() + File.separator + bean.getName());
      if (bitmap != null) {
        item.setIconBitmap(bitmap);
      } else {
        if (!executor.isShutdown()) {
          executor.submit(new IconDecodeTask(item, bean));
        }
      }
    }
  }

  /**
   * Decodes on the caller's thread, using a per-instance HashMap that is separate from
   * sharedIconCache. Null results are not cached, so a failing decode is tried again on every
   * call.
   */
  public Bitmap decodeIcon(EmojiBean bean, Resources resources) {
    if (bean == null) {
      return null;
    }

    Bitmap bitmap = iconCache.get(bean.getPackageName() + File.separator + bean.getName());

    if (bitmap == null) {

      if (bean.isFromFile()) {
        bitmap = BitmapUtils.decodeBitmap(bean.getPath());
      } else {
        bitmap = BitmapFactory.decodeResource(resources, bean.getResId());
      }
      if (bitmap != null) {
        iconCache.put(bean.getPackageName() + File.separator + bean.getName(), bitmap);
      }
    }

    return bitmap;
  }

  /**
   * Clears only the per-instance cache; sharedIconCache keeps its entries.
   */
  public void clearCache() {
    iconCache.clear();
  }

  class IconDecodeTask implements Runnable {
    /**
     * Weak, so a queued task does not keep a discarded item alive.
     */
    private final WeakReference<EmojiItem> itemRef;
    private EmojiBean bean;

    public IconDecodeTask(EmojiItem item, EmojiBean bean) {
      this.itemRef = new WeakReference<>(item);
      this.bean = bean;
    }

    @Override
    public void run() {
      // Every Throwable is swallowed, so a failed decode leaves the item without a new icon.
      try {
        if (this.bean != null) {
          EmojiItem itemIn = itemRef.get();
          EmojiBean beanIn = (EmojiBean) itemIn.getTag();

          // Skips the decode when the item was rebound to a different sticker before the task ran.
          if (itemIn != null && beanIn != null && bean != null) {
            if (beanIn.getPackageName().equals(bean.getPackageName())
                && beanIn.getName().equals(bean.getName())) {
              Resources res = AppContext.getContext().getResources();

              BitmapFactory.Options opt = new BitmapFactory.Options();
              opt.inPurgeable = true;
              opt.inInputShareable = true;
              opt.inDither = false;

              Bitmap b;

              // Sample size 2 halves width and height, so 128x128 becomes 64x64. Type 1 file paths
              // go through BitmapUtils and do not use opt. Types 2 to 4 decode from the group's
              // own Resources, found by package name in EmojiManager.
              if (beanIn.isSourceType(1)) {
                opt.inSampleSize = 2;
                if (beanIn.isFromFile()) {
                  b = BitmapUtils.decodeBitmap(beanIn.getPath());
                } else {
                  b = BitmapFactory.decodeResource(res, beanIn.getResId(), opt);
                }
              } else if (beanIn.isSourceType(2)) {
                opt.inSampleSize = 2;
                String name = beanIn.getPackageName();
                StickerPanelConfig pagerConfig = EmojiManager.getInstance().getEmojiGroups().get(name);
                b = BitmapFactory.decodeResource(pagerConfig.getResources(), beanIn.getResId(), opt);
              } else if (beanIn.isSourceType(4)
                  || beanIn.isSourceType(3)) {
                opt.inSampleSize = 3;
                String name = beanIn.getPackageName();
                StickerPanelConfig pagerConfig = EmojiManager.getInstance().getEmojiGroups().get(name);
                b = BitmapFactory.decodeResource(pagerConfig.getResources(), beanIn.getResId(), opt);
              } else {
                b = null;
              }
              // Only non-null bitmaps are posted; message 100 carries them to the main-thread
              // handler.
              if (b != null) {
                Message confMsg = Message.obtain(handler, 100);
                IconLoadResult result = new IconLoadResult();
                result.bitmap = b;
                result.item = itemIn;
                result.bean = bean;
                confMsg.obj = result;
                handler.sendMessage(confMsg);
              }
            }
          }
        }
      } catch (Throwable e) {
      }
    }
  }

  /**
   * Holds the decoded bitmap, the target item and the bean it was decoded for, so the main thread
   * can check the match again.
   */
  protected class IconLoadResult {
    EmojiItem item;
    Bitmap bitmap;

    EmojiBean bean;
  }

}
