/*
 * Static image loading over Glide, plus a thumbnail path, GPUImage filtering and memory trimming
 * for Glide and Sketch. The load and loadResized overloads fill in defaults and end in one Glide
 * chain on the application context, while loadWithCallback uses the given activity and reports to
 * a ResultCallback. loadThumbnail shows an existing file or first hands a vault entry to
 * ByteCipher.decodeFile; loadThumbnailPreview decodes type 4 thumbnails itself with a
 * soft-reference cache. loadFiltered renders a filter on a background executor and caches the
 * result.
 */
package com.syneno.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.absbase.AppContext;
import com.android.absbase.utils.DimenUtils;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syneno.bean.PhotoInfoCodec;
import com.syneno.bean.ThumbnailBean;
import com.syneno.db.bean.FilterBean;
import com.syneno.function.filter.FilterFactory;
import com.syneno.function.gallery.utils.ByteCipher;
import com.syneno.function.gallery.utils.PhotoSelectListener;
import com.syneno.media.MediaUtils2;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.CryptoUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import me.xiaopan.sketch.Sketch;

@SuppressWarnings("WeakerAccess")
public class ImageLoader {
    public static CopyOnWriteArrayList<Object> tasks = new CopyOnWriteArrayList<>();
    /**
     * Filtered bitmaps keyed by filter package name only; nothing in this class removes entries,
     * and clearMemory does not touch them.
     */
    public static ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();
    /**
     * Thumbnail bitmaps for type 4 entries, keyed by path; a plain HashMap, so every read and
     * write here synchronizes on the map itself. Soft references let the collector reclaim the
     * bitmaps, after which get() returns null and the thumbnail is decoded again.
     */
    public static HashMap<String, SoftReference<Bitmap>> softBitmapCache = new HashMap<>();

    public static void load(String path, ImageView iv) {
        load(path, -1, iv);
    }

    public static void load(String path, int defaultRes, ImageView iv) {
        load(path, defaultRes, iv, Priority.LOW);
    }

    public static void loadResized(String path, int defaultRes, ImageView iv,
                                   int width, int height) {
        loadResized(path, defaultRes, iv, Priority.LOW, width, height);
    }

    public static void load(String path, int defaultRes, ImageView iv, Priority priority) {
        // Integer.MIN_VALUE for width and height is Glide's Target.SIZE_ORIGINAL, so the plain
        // load overloads ask for the image's own size; loadResized passes real sizes instead.
        load(path, defaultRes, iv, priority, null,
                Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public static void loadResized(String path, int defaultRes, ImageView iv,
                                   Priority priority, int width, int height) {
        load(path, defaultRes, iv, priority, null, width, height);
    }

    public static void load(String path, int defaultRes, ImageView iv,
                            Priority priority, RequestListener<Drawable> requestListener,
                            int width, int height) {
        // Uses the application context, so the request follows the application's lifecycle rather
        // than an activity's. Each step returns the GlideRequest: override becomes overrideSize,
        // and the priority, placeholder and override setters leave GlideRequestOptions in place
        // for the later ones.
        GlideHelper.withRequests(AppContext.getContext())
                .loadDrawable(path)
                .override(width, height)
                .priority(priority)
                .placeholder(defaultRes)
                .addListener(requestListener)
                .into(iv);
    }

    public static void load(Activity context, String path, int defaultRes, ImageView iv) {
        loadWithCallback(context, path, defaultRes, iv, null);
    }

    public static void loadThumbnail(Activity context, final ThumbnailBean thumbnail, int defaultRes,
                                     final ImageView iv, final ResultCallback callback) {
        // An existing file at the path goes to loadThumbnailPreview; otherwise the path is treated
        // as the key of a vault entry.
        if (new File(thumbnail.getPath()).exists()) {
            loadThumbnailPreview(context, thumbnail, defaultRes, iv, callback);
            return;
        }

        // The vault file name is the digest of the original path; a null digest ends the call with
        // no image set and no callback.
        String path = CryptoUtils.digest(thumbnail.getPath());
        if (path == null) return;


        ByteCipher cipher = ByteCipher.INSTANCE;
        File protectedFile = new File(cipher.getVaultDir(), path);

        // Only onSelected does anything: on cancel or failure neither the view nor the callback is
        // touched.
        ByteCipher.INSTANCE.decodeFile(protectedFile.getAbsolutePath(), new PhotoSelectListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSelected(PhotoInfoCodec bean) {
                // The decoded preview is in the file the record's note names.
                loadWithCallback(context, bean.getNote(), defaultRes, iv, callback);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    public static void loadThumbnailPreview(final Activity context, final ThumbnailBean thumbnail,
                                            int defaultRes, final ImageView iv,
                                            final ResultCallback callback) {
        // Types other than 4 go to Glide through loadWithCallback; type 4 is decoded here with
        // MediaUtils2.
        if (thumbnail.getType() != 4) {
            loadWithCallback(context, thumbnail.getPath(), defaultRes, iv, callback);
            return;
        }

        SoftReference<Bitmap> reference;
        synchronized (softBitmapCache) {
            reference = softBitmapCache.get(thumbnail.getPath());
        }
        if (reference != null) {
            Bitmap bmp = reference.get();
            if (bmp != null) {
                iv.setImageBitmap(bmp);
                if (callback != null) {
                    callback.onResult(bmp);
                }
                return;
            }
        }

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                // DimenUtils.dpToPx(300) is passed along with the path; a null result is not
                // cached and leaves the view and callback untouched.
                Bitmap bmp = MediaUtils2.getInstance().getThumbnail(
                        thumbnail.getPath(), DimenUtils.dpToPx(300.0F));
                if (bmp != null) {
                    synchronized (softBitmapCache) {
                        softBitmapCache.put(thumbnail.getPath(), new SoftReference<>(bmp));
                    }
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                    if (callback != null) {
                        callback.onResult(bitmap);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.BACKUP_POOL_EXECUTOR);
    }

    public static void loadWithCallback(Activity context, String path, int defaultRes,
                                        ImageView iv, final ResultCallback callback) {
        // Any exception thrown while building or starting the request is caught and dropped, and
        // then the callback is not called.
        try {
            GlideHelper.withRequests(context)
                    .loadDrawable(path)
                    .placeholder(defaultRes)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            if (callback != null) {
                                callback.onResult(null);
                            }
                            // Returning false from both listener methods lets Glide go on with its
                            // normal handling of the target; the callback gets null on failure and
                            // the Drawable on success.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            if (callback != null) {
                                callback.onResult(resource);
                            }
                            return false;
                        }
                    })
                    .into(iv);
        } catch (Exception ignore) {

        }
    }

    public static void loadFiltered(final Context context, final FilterBean filterBean,
                                    final Bitmap bitmap, final ImageView iv,
                                    final ResultCallback callback) {
        // A hit depends only on the filter package name, so the bitmap argument is ignored when a
        // result for that filter is already cached.
        if (bitmapCache.containsKey(filterBean.getPackageName())) {
            Bitmap bmp = bitmapCache.get(filterBean.getPackageName());
            if (bmp != null) {
                iv.setImageBitmap(bmp);
                if (callback != null) {
                    callback.onResult(bmp);
                }
                return;
            }
        }

        final GPUImageFilter filter = FilterFactory.createFilter(context, filterBean);

        final GPUImage gpuImage = new GPUImage(context);

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bmp = gpuImage.getExternalBitmapWithFilterApplied(bitmap, filter);
                if (bmp != null) {
                    bitmapCache.put(filterBean.getPackageName(), bmp);
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap bmp) {
                super.onPostExecute(bmp);
                // Unlike loadThumbnailPreview, a null result is still set on the view and passed
                // to the callback.
                iv.setImageBitmap(bmp);
                if (callback != null) {
                    callback.onResult(bmp);
                }
            }
        }.executeOnExecutor(AsyncTask.BACKUP_POOL_EXECUTOR);
    }

    /**
     * Glide requires clearMemory to run on the main thread, so callers must be there; Sketch's
     * memory cache is cleared alongside it.
     */
    public static void clearMemory() {
        Sketch.with(AppContext.getContext()).getConfiguration().getMemoryCache().clear();
        GlideHelper.with(AppContext.getContext()).clearMemory();
    }

    public static void trimMemory(int level) {
        Sketch.with(AppContext.getContext()).getConfiguration().getMemoryCache().clear();
        // level goes to Glide unchanged. The Sketch cache is cleared for every level.
        GlideHelper.with(AppContext.getContext()).onTrimMemory(level);
    }

    /**
     * Only the Sketch and Glide memory caches are cleared; disk caches and this class's own maps
     * are left as they are.
     */
    public static void clearCache() {
        clearMemory();
    }

    /**
     * Receives a Drawable from the Glide paths, a Bitmap from the thumbnail and filter paths, or
     * null when Glide fails or a filter returns null.
     */
    public interface ResultCallback {
        void onResult(Object result);
    }
}
