/*
 * Keeps one shared registry of sticker panel configurations, keyed by package, and turns it into
 * the pages and emoji beans a sticker panel shows. load fills the registry in a fixed order:
 * built-in sets from StickerSets first, then store effects whose plugin file is on disk, then the
 * other store effects. buildPages walks stickerNames in that order to build the page list and a
 * map from package to its first page index and page count. getEmojiBeans fills one page's beans on
 * demand from the matching config. clear empties everything and sets dirty, and the next
 * getInstance reloads. The recent page is driven by a "#"-joined list of keys kept in default
 * SharedPreferences and checked against the built-in emoji set.
 */
package com.syneno.function.sticker.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.absbase.AppContext;
import com.android.absbase.helper.ExceptionHelper;
import com.syneno.R;
import com.syneno.config.AppPaths;
import com.syneno.bean.EmojiBean;
import com.syneno.bean.EmojiPageInfo;
import com.syneno.bean.PageState;
import com.syneno.db.bean.FilterSpec;
import com.syneno.function.sticker.emoji.ui.EmojiItem;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.StoreManager;
import com.syneno.utils.FileUtils;
import com.syneno.utils.FileUtils2;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmojiManager {

    private static final String TAG = EmojiManager.class.getSimpleName();

    /**
     * Created on first use by getInstance; each later call returns the same object, reloaded first
     * if clear has run.
     */
    private static EmojiManager instance;

    /**
     * Maps package key to its panel config, in insertion order. load clears and refills this same
     * map instead of replacing it, so a reference taken earlier sees later reloads.
     */
    private LinkedHashMap<String, StickerPanelConfig> emojiGroups;

    /**
     * Package keys in load order, holding only keys whose config was put into emojiGroups.
     * buildPages iterates this list, so its order is the order of pages in the panel.
     */
    private ArrayList<String> stickerNames;

    /**
     * Set by clear; getInstance checks it, resets it and reloads.
     */
    private boolean dirty = false;

    public static int sVersion = 1;

    /**
     * Decodes and binds emoji icons. getInstance replaces it with a fresh loader on every reload
     * after clear.
     */
    private EmojiIconLoader renderer;

    /**
     * Only getInstance calls this, so the first getInstance performs a full load on the calling
     * thread.
     */
    private EmojiManager(final Context context) {
        dirty = false;
        renderer = new EmojiIconLoader();
        load(context);
    }

    /**
     * Locks the class, while the instance methods lock the instance; load also takes the instance
     * lock while running inside this one.
     */
    public synchronized static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager(AppContext.getContext());
        } else if (instance.dirty) {
            // dirty is reset before load runs, so a clear during the reload marks the instance for
            // another reload.
            instance.dirty = false;
            instance.renderer = new EmojiIconLoader();
            instance.load(AppContext.getContext());
        }

        return instance;
    }

    /**
     * Rebuilds emojiGroups and stickerNames from the current built-in sets and store state. Both
     * collections are emptied in place before anything is added.
     */
    public synchronized void load(final Context context) {
        if (emojiGroups == null) {
            emojiGroups = new LinkedHashMap<>();
        } else {
            emojiGroups.clear();
        }
        if (stickerNames == null) {
            stickerNames = new ArrayList<>();
        } else {
            stickerNames.clear();
        }

        ArrayList<FilterSpec> stickerDescs = new ArrayList<>();
        // Built-in sets are added first, in the iteration order of setsByPackage, each as a spec
        // of kind 2.
        for (StickerSets.StickerSet set : StickerSets.setsByPackage.values()) {
            stickerDescs.add(FilterSpec.create(set.getTitle(), set.getPackageId(), 2, 0, false, 1, 0, null, false));
        }
        // Add store plugins: downloaded ones first, the others after them
        ArrayList<FilterSpec> others = new ArrayList<>();
        Map<String, EffectBean> effectBeanMap = StoreManager.getInstance().getEffectMap();
        for (EffectBean effectBean : effectBeanMap.values()) {
            // The plugin file name is taken from the download URL, mapped through getApkName and
            // looked up under AppPaths.pluginDir.
            String apkFileName = FileUtils2.getFileNameFromUrl(effectBean.getDownloadUrl());
            apkFileName = StoreManager.getInstance().getApkName(apkFileName);
            String apkPath = AppPaths.pluginDir + File.separator + apkFileName;
            ExceptionHelper.CrashReporter.logDebug(TAG, "loadEmojiData apkPath = " + apkPath);
            // An existing file gives an index 1 spec carrying the path. A missing file gives an
            // index 3 spec with no path, which is held back in others.
            if (FileUtils.exists(apkPath)) {
                stickerDescs.add(StoreManager.getInstance().toFilterSpec(effectBean, 1, apkPath));
            } else {
                others.add(StoreManager.getInstance().toFilterSpec(effectBean, 3, null));
            }
        }
        // Appending others last puts every downloaded plugin ahead of every undownloaded effect in
        // stickerNames.
        stickerDescs.addAll(others);
        final int len = stickerDescs.size();
        Log.d(TAG, "loadEmojiData: count = " + len);
        for (int i = 0; i < len; i++) {
            FilterSpec spec = stickerDescs.get(i);
            final String pkg = spec.getKey();
            // Kind 2 specs always get a BuiltinStickerConfig. Index 1 plugins are registered only
            // if their config reports isLoaded, so a plugin that fails to load is left out without
            // any error.
            if (spec.hasKind(2)) {
                emojiGroups.put(pkg, new BuiltinStickerConfig(context, pkg, spec.getTag()));
                stickerNames.add(pkg);
            } else if (spec.hasIndex(1)) {
                PluginStickerConfig stickerConfig = new PluginStickerConfig(context, pkg,
                        spec.getLabel(), true, spec.isFlag(), spec.getLevel());
                if (stickerConfig.isLoaded()) {
                    emojiGroups.put(pkg, stickerConfig);
                    stickerNames.add(pkg);
                }
            } else if (spec.hasIndex(3)) {
                // An index 3 effect that the store no longer returns is skipped. Otherwise its
                // icon is the first small image URL, or an empty string when the list is null or
                // empty.
                EffectBean effectBean = StoreManager.getInstance().getEffect(pkg);
                if (effectBean != null) {
                    String downloadUrl = effectBean.getDownloadUrl();
                    String resourceName = "";
                    List<String> smallImgUrlList = effectBean.getSmallImgUrlList();
                    if (smallImgUrlList != null && smallImgUrlList.size() > 0) {
                        resourceName = smallImgUrlList.get(0);
                    }
                    ResourceStickerConfig stickerConfig = new ResourceStickerConfig(context, pkg, downloadUrl, resourceName);
                    emojiGroups.put(pkg, stickerConfig);
                    stickerNames.add(pkg);
                }
            }
        }
    }

    /**
     * Clears map and refills it. index counts pages emitted so far, and each package's PageState
     * gets its first page index and page count. Example: with recentUsed true, the recent page
     * takes index 0. A built-in set of 50 names with getPageCount() 21 then gets 50/21 = 2 pages,
     * plus one for the remainder of 8, so 3 pages at indexes 1 to 3, and its PageState is index 1,
     * total 3.
     */
    public synchronized ArrayList<EmojiPageInfo> buildPages(boolean showGif, HashMap<String, PageState> map, boolean recentUsed) {
        ArrayList<EmojiPageInfo> pageList = new ArrayList<>();
        map.clear();
        int index = 0;
        PageState pageState;
        // The gif key always gets a PageState at index 0, even when no recent page is added. Its
        // total is set to 1 only when recentUsed is true.
        PageState gp = new PageState();
        gp.setIndex(0);
        map.put("com.syneno.plugins.sticker.gif", gp);
        if (recentUsed) {
            EmojiPageInfo epi = new EmojiPageInfo(7, 0, "com.syneno.plugins.sticker.gif");
            pageList.add(epi);
            index++;
            gp.setTotal(index - gp.getIndex());
        }

        for (String pkg : stickerNames) {

            // The gif key's slot is reserved above, so it is not paged again here.
            if ("com.syneno.plugins.sticker.gif".equals(pkg)) {
                continue;
            }
            // Any key found in StickerSets is cast to BuiltinStickerConfig. This relies on load
            // having built a BuiltinStickerConfig for every such key.
            if (StickerSets.setsByPackage.containsKey(pkg)) {

                // Dispose builtin stickers
                pageState = new PageState();
                pageState.setIndex(index);
                map.put(pkg, pageState);
                BuiltinStickerConfig config = (BuiltinStickerConfig) emojiGroups.get(pkg);
                // Ceiling division: getPageCount() is used as the number of items per page, so it
                // must not be zero.
                int emojiPageCount = config.getNames().length / config.getPageCount();
                if (config.getNames().length % config.getPageCount() != 0) {
                    emojiPageCount++;
                }
                for (int pageIndex = 0; pageIndex < emojiPageCount; pageIndex++) {
                    EmojiPageInfo pageInfo = new EmojiPageInfo(1,
                            pageIndex,
                            pkg,
                            config.getColumnCount(),
                            config.getPageCount(),
                            config.getVerticalSpacing(),
                            config.getHorizontalSpacing(),
                            config.getEmojiWidth(),
                            config.getEmojiHeight(),
                            config.getItemWidth(),
                            config.getItemHeight(),
                            config.getPageHeight(),
                            config.getBackgroundColor());

                    pageList.add(pageInfo);
                    index++;
                }
                pageState.setTotal(index - pageState.getIndex());

            } else {
                StickerPanelConfig stickerPanelConfig = emojiGroups.get(pkg);
                if (stickerPanelConfig instanceof ResourceEmojiGroup) {
                    ResourceEmojiGroup group = (ResourceEmojiGroup) stickerPanelConfig;
                    // A group that is not loaded gets no pages and no entry in map.
                    if (group.isLoaded()) {
                        int pageCount = group.getNames().length / group.getPageCount();
                        if (group.getNames().length % group.getPageCount() != 0) {
                            pageCount++;
                        }
                        gp = new PageState();
                        gp.setIndex(index);
                        // This map entry is keyed by the group's getPackageName() rather than the
                        // loop's pkg.
                        map.put(group.getPackageName(), gp);
                        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                            EmojiPageInfo pageInfo = new EmojiPageInfo(3, pageIndex,
                                    group.getPackageName(),
                                    group.getColumnCount(),
                                    group.getPageCount(),
                                    group.getVerticalSpacing(),
                                    group.getHorizontalSpacing(),
                                    group.getEmojiWidth(),
                                    group.getEmojiHeight(),
                                    group.getItemWidth(),
                                    group.getItemHeight(),
                                    group.getPageHeight(),
                                    group.getBackgroundColor());

                            pageList.add(pageInfo);
                            index++;
                        }
                        gp.setTotal(index - gp.getIndex());
                    }
                } else if (stickerPanelConfig instanceof PluginStickerConfig) {
                    PluginStickerConfig config = (PluginStickerConfig) stickerPanelConfig;
                    if (config.isLoaded()) {
                        int pageCount = config.getNames().length / config.getPageCount();
                        if (config.getNames().length % config.getPageCount() != 0) {
                            pageCount++;
                        }
                        gp = new PageState();
                        gp.setIndex(index);
                        map.put(config.getPackageName(), gp);
                        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                            EmojiPageInfo pageInfo = new EmojiPageInfo(4, pageIndex,
                                    config.getPackageName(),
                                    config.getColumnCount(),
                                    config.getPageCount(),
                                    config.getVerticalSpacing(),
                                    config.getHorizontalSpacing(),
                                    config.getEmojiWidth(),
                                    config.getEmojiHeight(),
                                    config.getItemWidth(),
                                    config.getItemHeight(),
                                    config.getPageHeight(),
                                    config.getBackgroundColor());

                            pageList.add(pageInfo);
                            index++;
                        }
                        gp.setTotal(index - gp.getIndex());
                    }
                } else if (stickerPanelConfig instanceof ResourceStickerConfig) {
                    // A ResourceStickerConfig always takes exactly one page of type 10, with no
                    // layout values and no loaded check.
                    ResourceStickerConfig config = (ResourceStickerConfig) stickerPanelConfig;
                    gp = new PageState();
                    gp.setIndex(index);
                    map.put(config.getPackageName(), gp);
                    EmojiPageInfo pageInfo = new EmojiPageInfo(10, 0, config.packageName);
                    pageList.add(pageInfo);
                    index++;
                    gp.setTotal(index - gp.getIndex());
                }
            }

        }

        return pageList;
    }

    /**
     * Returns the page's cached beans unless the page is dirty or its list is null or empty. For
     * types 1 to 4, the slice runs from pageIndex*pageSize up to the smaller of the next page
     * start and the name count. Example: page 2 of size 21 over 50 names gives start 42 and end
     * 63; the loop stops at 50, giving 8 beans. Other types, including 10, produce an empty list,
     * which fails the cache check and is rebuilt on every call.
     */
    public synchronized ArrayList<EmojiBean> getEmojiBeans(EmojiPageInfo pageInfo) {
        ArrayList<EmojiBean> emojiBeans = pageInfo.getBeans();
        if (pageInfo.isDirty() || emojiBeans == null || emojiBeans.size() == 0) {
            emojiBeans = new ArrayList<>();
            if (pageInfo.isType(1)) {
                // Dispose builtin stickers
                final String pkg = pageInfo.getKey();
                if (!TextUtils.isEmpty(pkg)) {
                    StickerPanelConfig spc = emojiGroups.get(pkg);
                    if (spc != null) {
                        BuiltinStickerConfig config = (BuiltinStickerConfig) spc;
                        String[] emojiNames = config.getNames();
                        boolean showTitle = config.isShowTitle();
                        int[] emojiIcons = config.getIconResIds();
                        String[] emojis = config.getEmojiNames();
                        if (emojiNames != null) {
                            final int start = pageInfo.getPageIndex() * pageInfo.getPageSize();
                            final int end = start + pageInfo.getPageSize();
                            final int len = emojiNames.length;
                            for (int i = start; i < len && (i < end); i++) {
                                EmojiBean emojiBean;
                                // Without titles the bean uses the icon resource id at i; with
                                // titles it uses the string from getEmojiNames at i. Both arrays
                                // are indexed by the names array's positions.
                                if (!showTitle) {
                                    emojiBean = new EmojiBean(pkg, emojiIcons[i], emojiNames[i],
                                            config.getEditEmojiWidth(), config.getEditEmojiHeight(),
                                            config.getTitle());
                                } else {
                                    emojiBean = new EmojiBean(pkg, emojis[i], emojiNames[i],
                                            config.getEditEmojiWidth(), config.getEditEmojiHeight(),
                                            config.getTitle());
                                }
                                emojiBeans.add(emojiBean);
                            }
                        }
                    }
                }

            } else if (pageInfo.isType(2)) {
                final String pkg = pageInfo.getKey();
                if (!TextUtils.isEmpty(pkg)) {
                    StickerPanelConfig spc = emojiGroups.get(pkg);
                    if (spc != null) {
                        // Beans of types 2 to 4 carry the owning config's Resources, so their
                        // images come from that package rather than from the app.
                        Resources resources = spc.getResources();
                        String[] emojiNames = spc.getNames();
                        if (emojiNames != null) {
                            final int start = pageInfo.getPageIndex() * pageInfo.getPageSize();
                            final int end = start + pageInfo.getPageSize();
                            final int len = emojiNames.length;
                            for (int i = start; i < len && (i < end); i++) {
                                EmojiBean emojiBean = new EmojiBean(resources, emojiNames[i],
                                        pkg, 2, spc.getEditEmojiWidth(),
                                        spc.getEditEmojiHeight(), spc.isOffline(), spc.getTitle());
                                emojiBeans.add(emojiBean);
                            }
                        }
                    }
                }
            } else if (pageInfo.isType(3)) {
                final String pkg = pageInfo.getKey();
                if (!TextUtils.isEmpty(pkg)) {
                    StickerPanelConfig spc = emojiGroups.get(pkg);
                    if (spc != null) {
                        ResourceEmojiGroup group = (ResourceEmojiGroup) spc;
                        Resources resources = group.getResources();
                        String[] emojiNames = group.getNames();
                        if (emojiNames != null) {
                            final int start = pageInfo.getPageIndex() * pageInfo.getPageSize();
                            final int end = start + pageInfo.getPageSize();
                            final int len = emojiNames.length;
                            for (int i = start; i < len && (i < end); i++) {
                                EmojiBean emojiBean = new EmojiBean(resources, emojiNames[i],
                                        pkg, 3, group.getEditEmojiWidth(),
                                        group.getEditEmojiHeight(), group.isOffline(), spc.getTitle());
                                emojiBeans.add(emojiBean);
                            }
                        }
                    }
                }
            } else if (pageInfo.isType(4)) {
                // Load the stickers by plugin
                final String packageName = pageInfo.getKey();
                if (!TextUtils.isEmpty(packageName)) {
                    StickerPanelConfig spc = emojiGroups.get(packageName);
                    if (spc != null) {
                        PluginStickerConfig config = (PluginStickerConfig) spc;
                        Resources resources = config.getResources();
                        String[] emojiNames = config.getNames();
                        if (emojiNames != null) {
                            final int start = pageInfo.getPageIndex() * pageInfo.getPageSize();
                            final int end = start + pageInfo.getPageSize();
                            final int len = emojiNames.length;
                            for (int i = start; i < len && (i < end); i++) {
                                EmojiBean emojiBean = new EmojiBean(resources, emojiNames[i],
                                        packageName, 4, config.getEditEmojiWidth(),
                                        config.getEditEmojiHeight(), config.isOffline(), spc.getTitle());
                                emojiBeans.add(emojiBean);
                            }
                        }
                    }
                }
            } else if (pageInfo.isType(7)) {
                // getLastUsedKey has already kept only names found in the built-in emoji set, so
                // each key is looked up there by findEmojiBean.
                String lastUsed = getLastUsedKey();
                String[] recentKeys = lastUsed.split("#");
                if (recentKeys != null) {
                    for (String emojiKey : recentKeys) {
                        EmojiBean emojiBean = findEmojiBean(emojiKey);
                        emojiBeans.add(emojiBean);
                    }
                }
            }
            // Caches the list on the page and clears dirty, so later calls return this same list
            // until the page is marked dirty again.
            pageInfo.setBeans(emojiBeans);
            pageInfo.setDirty(false);
        }
        return emojiBeans;
    }

    /**
     * For a built-in config, a positive icon resource id is used directly; otherwise the logo path
     * is opened from the app's assets. Any other config type supplies the icon through its own
     * Resources. An unknown pkg reaches the else branch with a null config and, like any other
     * Throwable, ends with the default icon.
     */
    public synchronized void loadIconInto(final String pkg, final ImageView iconView) {
        try {
            StickerPanelConfig config = emojiGroups.get(pkg);
            if (config instanceof BuiltinStickerConfig) {
                int iconResId = config.getIconResId();
                if (iconResId > 0) {
                    iconView.setImageResource(iconResId);
                } else {
                    String path = config.getLogoPath();
                    if (!TextUtils.isEmpty(path)) {
                        InputStream ins = iconView.getResources().getAssets().open(path);
                        iconView.setImageDrawable(BitmapDrawable.createFromStream(ins, null));
                    }
                }
            } else {
                iconView.setImageDrawable(config.getResources().getDrawable(config.getIconResId()));
            }
        } catch (Throwable t) {
            iconView.setImageResource(R.drawable.gird_icon_emoji);
        }
    }

    /**
     * The result's type depends on the config. It is an Integer resource id or a String asset path
     * for built-in sets, a Drawable for plugins, and the resource name String for store resources.
     * An unknown pkg, another config type, or any Throwable gives the default icon id, so callers
     * must check the type.
     */
    public synchronized Object getIcon(final String pkg) {
        Object drawable = R.drawable.gird_icon_emoji;
        try {
            StickerPanelConfig config = emojiGroups.get(pkg);
            if (config instanceof BuiltinStickerConfig) {
                int iconResId = config.getIconResId();
                if (iconResId > 0) {
                    drawable = iconResId;
                } else {
                    drawable = config.getLogoPath();
                }
            } else if (config instanceof PluginStickerConfig) {
                drawable = config.getResources().getDrawable(config.getIconResId());
            } else if (config instanceof ResourceStickerConfig) {
                drawable = ((ResourceStickerConfig) config).getResourceName();
            }
        } catch (Throwable t) {
            drawable = R.drawable.gird_icon_emoji;
        }

        return drawable;
    }

    /**
     * Empties the icon cache and both collections in place and sets dirty. Callers holding this
     * instance see empty collections until the next getInstance call reloads.
     */
    public synchronized void clear() {
        renderer.clearCache();

        // Clear all the panel configs
        dirty = true;
        emojiGroups.clear();
        stickerNames.clear();
    }

    /**
     * Joins the names at positions 0, 1, 3, 11 and 16 of the built-in emoji set with "#". That set
     * must be registered and must hold at least 17 names.
     */
    public synchronized String buildDefaultKey() {
        StringBuffer buffer = new StringBuffer();
        BuiltinStickerConfig config = (BuiltinStickerConfig) emojiGroups.get("com.syneno.plugins.sticker.inside.emoji");
        String[] names = config.getNames();
        buffer.append(names[0]).append("#");
        buffer.append(names[1]).append("#");
        buffer.append(names[3]).append("#");
        buffer.append(names[11]).append("#");
        buffer.append(names[16]);
        return buffer.toString();
    }

    /**
     * Reads the stored recent list, falling back to the default key. A stored value equal to the
     * default is returned unchecked. Otherwise only entries matching a built-in emoji name are
     * kept, in their stored order. If any entry was dropped, the trimmed list is saved, or the
     * default when nothing survives. Example: "a#zz#b" with zz unknown is saved and returned as
     * "a#b".
     */
    public synchronized String getLastUsedKey() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        String defaultKey = this.buildDefaultKey();
        String lastUsed = prefs.getString("pref_key_last_use_emoji", defaultKey);
        if (lastUsed.equals(defaultKey)) {
            return lastUsed;
        }

        BuiltinStickerConfig config = (BuiltinStickerConfig) emojiGroups.get("com.syneno.plugins.sticker.inside.emoji");
        String[] names = config.getNames();
        String[] superNames = lastUsed.split("#");
        boolean findProblemKey = false;
        boolean findKey = true;
        StringBuffer lastUsedBuffer = new StringBuffer();
        for (int i = 0, len = superNames.length; i < len; i++) {
            findKey = true;
            // findKey becomes false after each mismatch and true on a match. With an empty names
            // array it stays true, so the entry counts as valid but is not copied.
            for (int j = 0, lenJ = names.length; j < lenJ; j++) {
                if (superNames[i].equals(names[j])) {
                    lastUsedBuffer.append(superNames[i]).append("#");
                    findKey = true;
                    break;
                }
                findKey = false;
            }

            if (!findKey) {
                findProblemKey = true;
            }
        }

        if (findProblemKey) {//存在错误的表情key
            lastUsed = lastUsedBuffer.toString();
            lastUsed = lastUsed.isEmpty() ? defaultKey : lastUsed.substring(0, lastUsed.length() - 1);//去掉最后的"#"
            saveLastUsedKey(lastUsed);
        }

        return lastUsed;
    }

    /**
     * commit writes synchronously on the calling thread, and its result is not checked.
     */
    private synchronized void saveLastUsedKey(final String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        prefs.edit().putString("pref_key_last_use_emoji", key).commit();
    }

    /**
     * Linear search of the built-in emoji set. It returns a bean built from the first matching
     * name and its getEmojiNames entry, or null when nothing matches.
     */
    public synchronized EmojiBean findEmojiBean(final String key) {
        BuiltinStickerConfig config = (BuiltinStickerConfig) emojiGroups.get("com.syneno.plugins.sticker.inside.emoji");
        String[] names = config.getNames();
        String[] paths = config.getEmojiNames();
        for (int i = 0, len = names.length; i < len; i++) {
            if (key.equals(names[i])) {
                return new EmojiBean("com.syneno.plugins.sticker.inside.emoji", paths[i], names[i],
                        config.getEditEmojiWidth(), config.getEditEmojiHeight(),
                        config.getTitle());
            }
        }

        return null;
    }

    /**
     * Returns the live map, not a copy, and does so without taking the instance lock; load and
     * clear change its contents in place.
     */
    public HashMap<String, StickerPanelConfig> getEmojiGroups() {
        return emojiGroups;
    }

    /**
     * Returns a copy, so callers can iterate it while load or clear change the original.
     */
    public synchronized ArrayList<String> getStickerNames() {
        return new ArrayList<>(this.stickerNames);
    }

    /**
     * Type 1 beans are decoded with the app's own Resources. Other beans use the Resources of
     * their registered config. The result is null for a null bean or an unregistered package.
     */
    public synchronized Bitmap getBitmap(EmojiBean emojiBean) {
        if (emojiBean == null) {
            return null;
        } else if (emojiBean.isType(1)) {
            Resources resources = AppContext.getContext().getResources();
            return renderer.decodeIcon(emojiBean, resources);
        } else {
            String pkg = emojiBean.getPackageName();
            StickerPanelConfig config = emojiGroups.get(pkg);
            if (config != null) {
                return renderer.decodeIcon(emojiBean, config.getResources());
            } else {
                return null;
            }
        }
    }

    public synchronized void bindItem(EmojiItem item, EmojiBean bean) {
        renderer.loadIcon(item, bean);
    }

}
