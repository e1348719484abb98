/*
 * Keeps the downloadable sticker packs and fonts in memory, rebuilt from the list files in the
 * store folder. The constructor runs load once, so the lists kept from the last run are served at
 * once. preload downloads the config, then each list it names into the same folder, and every
 * finished list triggers load again. load swaps both volatile fields for new collections, so
 * readers see either the old catalogue or the new one, never half of each.
 */
package com.syneno.function.store;

import android.content.Context;

import com.android.absbase.AppContext;
import com.android.absbase.helper.ExceptionHelper.CrashReporter;
import com.android.absbase.utils.FileUtils;
import com.google.gson.Gson;
import com.syneno.R;
import com.syneno.config.AppPaths;
import com.syneno.db.bean.FilterSpec;
import com.syneno.function.download.DownloadCallback;
import com.syneno.function.download.DownloadManager;
import com.syneno.function.download.TaskInfo;
import com.syneno.utils.FileUtils2;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store catalogue: the sticker packs and fonts that can be downloaded. The catalogue config on
 * the store server names one list per kind (its children: packageName is the kind, url the list);
 * the lists are kept in the store folder, so the last catalogue fetched is there at the next start.
 */
public class StoreManager {
    private static final String TAG = StoreManager.class.getSimpleName();
    /**
     * File names in the store folder. The config is saved as "config", and the lists are read from
     * "sticker" and "font", so a config child's packageName must be one of those two for its list
     * to be picked up.
     */
    private static final String CONFIG = "config";
    private static final String STICKERS = "sticker";
    private static final String FONTS = "font";

    private static StoreManager instance;

    private final String storeUrl;
    private final String storeDir;
    /**
     * Replaced whole by load and never changed in place; volatile makes each new collection
     * visible to other threads at once.
     */
    private volatile Map<String, EffectBean> effects = Collections.emptyMap();
    private volatile List<EffectBean> fonts = Collections.emptyList();

    public static synchronized StoreManager getInstance() {
        if (instance == null) {
            instance = new StoreManager();
        }
        return instance;
    }

    private StoreManager() {
        Context context = AppContext.getContext();
        storeUrl = context.getString(R.string.store_url);
        storeDir = FileUtils.getStorageDir(context, "store", false);
        // Reads the files synchronously, on the thread of the first getInstance call.
        load();
    }

    /** Fetches the catalogue config, then each list it names; the catalogue is read again after each. */
    public void preload() {
        DownloadManager.getInstance().enqueue(new TaskInfo(storeUrl + CONFIG, storeDir, CONFIG), new Completion() {
            @Override
            public void onComplete(TaskInfo taskInfo) {
                ConfigBean config = ConfigBean.parse(taskInfo.getFilePath());
                if (config == null || config.getChild() == null) {
                    return;
                }
                for (ConfigBean child : config.getChild()) {
                    try {
                        // The child's url is resolved against storeUrl, so a relative one lands on
                        // the store server. A bad one is reported, and the other children still go
                        // ahead.
                        String url = new URL(new URL(storeUrl), child.getUrl()).toString();
                        DownloadManager.getInstance().enqueue(new TaskInfo(url, storeDir, child.getPackageName()), new Completion() {
                            @Override
                            public void onComplete(TaskInfo taskInfo) {
                                // Both lists are read again, not only the one that finished.
                                load();
                            }
                        }, true);
                    } catch (Exception e) {
                        CrashReporter.report(e);
                    }
                }
            }
        }, true);
    }

    /** Holds the running downloads (screen off). */
    public void pause() {
        DownloadManager.getInstance().pause();
    }

    /** Goes on with the held downloads. */
    public void resume() {
        DownloadManager.getInstance().resume();
    }

    private void load() {
        Map<String, EffectBean> map = new LinkedHashMap<>();
        // A package name listed twice keeps its first position but takes the later entry.
        for (EffectBean bean : read(STICKERS)) {
            map.put(bean.getPkgName(), bean);
        }
        effects = map;
        // A missing or unreadable list gives an empty catalogue of that kind rather than an error.
        fonts = read(FONTS);
    }

    private List<EffectBean> read(String kind) {
        List<EffectBean> beans = new ArrayList<>();
        File file = new File(storeDir, kind);
        if (file.exists()) {
            // Any failure in parsing or resolving is logged, and the beans read up to that point
            // are still returned. Addresses are resolved against storeUrl.
            try (Reader reader = new FileReader(file)) {
                URL base = new URL(storeUrl);
                for (EffectBean bean : new Gson().fromJson(reader, EffectBean[].class)) {
                    bean.resolve(base);
                    beans.add(bean);
                }
            } catch (Exception e) {
                CrashReporter.log(TAG, "bad catalogue list " + kind + ": " + e);
            }
        }
        return beans;
    }

    /** The sticker packs by package name. */
    public Map<String, EffectBean> getEffectMap() {
        return effects;
    }

    /** The fonts that can be downloaded. */
    public List<EffectBean> getFonts() {
        return fonts;
    }

    public EffectBean getEffectBean(String pkg) {
        return effects.get(pkg);
    }

    public EffectBean getEffect(String pkg) {
        return getEffectBean(pkg);
    }

    /** True when the pack's file is in the sticker folder. */
    public boolean isInstalled(EffectBean bean) {
        // Installed means a file named after the last segment of the download address exists; its
        // content is not checked.
        return new File(AppPaths.stickerDir, getFileName(bean.getDownloadUrl())).exists();
    }

    /** The local file name for a URL (or a file name): its last path segment. */
    public String getFileName(String url) {
        return FileUtils2.getFileNameFromUrl(url);
    }

    public String getLocalFileName(String url) {
        return getFileName(url);
    }

    public String getApkName(String url) {
        return getFileName(url);
    }

    /** The pack as the sticker manager lists it: index 1 with its file when downloaded, 3 when not. */
    public FilterSpec toFilterSpec(EffectBean bean, int index, String apkPath) {
        // The package name is passed twice. index and apkPath are passed through, and every other
        // argument is fixed.
        return FilterSpec.create(bean.getPkgName(), bean.getPkgName(), 1, 0, true, 1, index, apkPath, false);
    }

    /** Empty steps of a download whose completion alone matters. */
    private abstract static class Completion implements DownloadCallback {
        @Override
        public void onStart() {
        }

        @Override
        public void onTotalLength(long totalLength) {
        }

        @Override
        public void onProgress(long downloaded, long total) {
        }

        @Override
        public void onCancel(TaskInfo taskInfo) {
        }

        @Override
        public void onError(Exception e) {
            // A failed download is only logged: nothing is retried and the files on disk stay as
            // they were, so the previous catalogue remains.
            CrashReporter.log(TAG, "catalogue download failed: " + e);
        }
    }
}
