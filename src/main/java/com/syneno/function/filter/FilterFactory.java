/*
 * Builds GPUImage filters from FilterBean descriptions and lists the filters offered to the user.
 * Display names and package names come from string resources when the class loads, and a fixed
 * table maps each package name to the drawable used as a lookup image. createFilter keeps built
 * filters in a soft-reference cache keyed by package name, so repeated requests reuse one object
 * until the garbage collector clears it. getFilterList puts the original entry first, then one
 * entry per resource package name.
 */
package com.syneno.function.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.db.bean.FilterBean;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * Filter 工厂类
 */
public class FilterFactory {

    public static final String originalName;
    public static final String[] packageNames;
    public static final String[] names;
    public static final HashMap<String, Integer> iconResIds;


    static {

        originalName = AppContext.getContext().getResources().getString(R.string.original_filter);
        // packageNames and names are parallel arrays: getFilterList reads names at each index of
        // packageNames, so names must be at least as long.
        packageNames = AppContext.getContext().getResources().getStringArray(R.array.filter_packet_name);
        names = AppContext.getContext().getResources().getStringArray(R.array.filter_name);

        // Capacity 32 with the default 0.75 load factor holds these 17 entries without resizing.
        iconResIds = new HashMap<>(32);
        iconResIds.put("com.syneno.plugins.filter.breeze", R.drawable.filter_breeze);
        iconResIds.put("com.syneno.plugins.filter.cold", R.drawable.filter_cold);
        iconResIds.put("com.syneno.plugins.filter.daisy", R.drawable.filter_daisy);
        iconResIds.put("com.syneno.plugins.filter.elmwood", R.drawable.filter_elmwood);
        iconResIds.put("com.syneno.plugins.filter.gloomy", R.drawable.filter_gloomy);
        iconResIds.put("com.syneno.plugins.filter.illusion", R.drawable.filter_illusion);
        iconResIds.put("com.syneno.plugins.filter.jeju", R.drawable.filter_jeju);
        iconResIds.put("com.syneno.plugins.filter.london", R.drawable.filter_london);
        iconResIds.put("com.syneno.plugins.filter.lyon", R.drawable.filter_lyon);
        iconResIds.put("com.syneno.plugins.filter.mild", R.drawable.filter_mild);
        iconResIds.put("com.syneno.plugins.filter.pink", R.drawable.filter_pink);
        iconResIds.put("com.syneno.plugins.filter.quiet", R.drawable.filter_quiet);
        iconResIds.put("com.syneno.plugins.filter.rainyday", R.drawable.filter_rainyday);
        iconResIds.put("com.syneno.plugins.filter.retro", R.drawable.filter_retro);
        iconResIds.put("com.syneno.plugins.filter.sugar", R.drawable.filter_sugar);
        iconResIds.put("com.syneno.plugins.filter.tasty", R.drawable.filter_tasty);
        iconResIds.put("com.syneno.plugins.filter.tokyo", R.drawable.filter_tokyo);
    }


    /**
     * A cleared soft reference counts as a miss; the filter is rebuilt and the entry replaced.
     */
    private static HashMap<String, SoftReference<GPUImageFilter>> filterCache =
            new HashMap<>();

    /**
     * 根据filter配置信息创建对应的对象
     */
    public static GPUImageFilter createFilter(final Context context, final FilterBean fb) {
        // A null bean skips the cache and gets a fresh plain filter that is never stored.
        SoftReference<GPUImageFilter> reference = fb == null ? null : filterCache.get(fb.getPackageName());
        // This plain filter stays the result for any type other than 1, 3 or 4, because no switch
        // case replaces it.
        GPUImageFilter filter = new GPUImageFilter();
        if(reference != null) {
            filter = reference.get();
            if(filter != null) {
                return filter;
            }
        }

        if (fb != null) {
            switch (fb.getType()) {
                // lookup filter built from the bundled drawable
                case 1: {
                    // The package name must be a key of iconResIds; a missing key gives null,
                    // which throws when unboxed for decodeResource.
                    String name = fb.getPackageName();
                    filter = new GPUImageLookupFilter();
                    ((GPUImageLookupFilter) filter).setBitmap(
                            BitmapFactory.decodeResource(context.getResources(), FilterFactory.iconResIds.get(name)));
                    break;
                }
                case 3: {
                    filter = new GPUImageFilter();
                    break;
                }
                // original
                case 4: {
                    filter = new GPUImageFilter();
                    break;
                }
            }
        } else {
            filter = new GPUImageFilter();
        }

        if (fb != null) {
            // Keyed by package name alone, so beans sharing a package name but differing in type
            // get the same cached filter.
            filterCache.put(fb.getPackageName(), new SoftReference<>(filter));
        }
        return filter;
    }

    /**
     * 获取Filter列表，第一项为原图
     */
    public static ArrayList<FilterBean> getFilterList(final Context context) {
        ArrayList<FilterBean> mFilterList = new ArrayList<>();

        // The original entry is type 4, which createFilter turns into a plain filter, and it
        // starts checked and unlocked.
        FilterBean fb = new FilterBean();
        fb.setName("ORIGINAL");
        fb.setType(4);
        fb.setPackageName("original");
        fb.setChecked(true);
        fb.setUnLock(1);

        mFilterList.add(fb);

        for (int i = 0; i < packageNames.length; i++) {
            fb = new FilterBean();
            fb.setName(names[i].toUpperCase());
            fb.setType(1);
            fb.setPackageName(packageNames[i]);

            // Only the first five resource filters start unlocked; the rest keep the unlock value
            // a new FilterBean has by default.
            if(i < 5) {
                fb.setUnLock(1);
            }

            mFilterList.add(fb);
        }

        return mFilterList;
    }

    /**
     * Linear interpolation with intensity as a percentage: intensity 50, min 0, max 2 gives 0 + 2
     * * 50 / 100 = 1.0; values outside 0 to 100 extrapolate, and a null max throws on unboxing.
     */
    public static Float interpolate(int intensity, float min, Float max) {
        return min + (max - min) * intensity / 100.0f;
    }

}
