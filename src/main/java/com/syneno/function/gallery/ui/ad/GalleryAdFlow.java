package com.syneno.function.gallery.ui.ad;

import android.content.Context;
import android.text.TextUtils;

import com.android.absbase.AppContext;
import com.android.absbase.utils.NetworkUtils;
import com.misadex.mediation.core.ads.AdManager;
import com.misadex.mediation.core.ads.AdMaterial;
import com.misadex.mediation.core.ads.AdRequest;
import com.syneno.ads.FlowAdLoader;
import com.syneno.ads.RangeSpecList;
import com.syneno.app.AppState;
import com.syneno.ui.flow.feed.FlowItem;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdFlow {

    private List<FlowItem> items = new ArrayList<>();
    private FlowAdLoader listFlow;
    private FlowAdLoader gridFlow;
    private String where;
    private String adUnitId;
    private String gridAdUnitId;
    private int itemType;
    private int adCount;
    private RangeSpecList config;
    private List<RangeSpecList.RangeSpec> adConfigs;
    private int flowIndex = 0;
    private int gridIndex = 0;

    public GalleryAdFlow(String where, String adUnitId, String gridAdUnitId, int adCount) {
        this.where = where;
        this.adUnitId = adUnitId;
        this.gridAdUnitId = gridAdUnitId;
        this.adCount = adCount;

        listFlow = FlowAdLoader.create(this.where, adUnitId, adCount, "gallery_flow");
        listFlow.setStatParams(new String[] { "where", where });
        gridFlow = FlowAdLoader.create(this.where + "_grid", gridAdUnitId, adCount, "gallery_grid_flow");
        gridFlow.setStatParams(new String[] { "where", where });

        config = RangeSpecList.parse("3");
        adConfigs = config.getSpecs();
    }

    public static GalleryAdFlow create(String where, String adUnitId, String gridAdUnitId,
                                       int adCount) {
        return new GalleryAdFlow(where, adUnitId, gridAdUnitId, adCount);
    }

    public boolean canLoadAds() {
        return NetworkUtils.isAvailable();
    }

    private void requestListAd() {
        listFlow.setRequestId(flowIndex++ + "");
        listFlow.load();
    }

    private void requestGridAd() {
        if (AppState.instance.isAdEnabled()) {
            Context context = AppContext.getContext();
            AdRequest ad = new AdRequest(gridAdUnitId);
            ad.setTag(where + "_grid").addPrimarySource(context).addSizedSource(context, 168, 168).addSecondarySource(context).addFallbackSource(context);

            gridFlow.setRequestId(gridIndex++ + "");
            gridFlow.load(ad);
        }
    }

    public List<FlowItem> getAdItems() {
        if (items.size() > 0) {
            items.clear();
        }
        if (!AppState.instance.isAdEnabled()) {
            return items;
        }
        listFlow.setListener(new FlowAdLoader.Listener() {
            @Override
            public void onAdLoaded(String key) {
                super.onAdLoaded(key);
                fillAd(key, 1);
            }
        });
        gridFlow.setListener(new FlowAdLoader.Listener() {
            @Override
            public void onAdLoaded(String key) {
                super.onAdLoaded(key);
                fillAd(key, 2);
            }
        });

        if (adConfigs != null) {
            for (RangeSpecList.RangeSpec adConfig : adConfigs) {
                FlowItem item = new FlowItem();
                item.setDisplayMode(itemType);
                item.setPolicy(adConfig);
                if (adConfig.isSingle()) {
                    requestListAd();
                } else {
                    requestGridAd();
                }
                items.add(item);
            }
        }
        return items;
    }

    // Fills the first matching item that has no page yet with the loaded ad.
    private void fillAd(String key, int type) {
        for (FlowItem item : items) {
            if ((type == 1 && item.canLoad()) || (type == 2 && item.canShow())) {
                if (item.getPage() == null) {
                    if (!TextUtils.isEmpty(key) && AdManager.getInstance().hasAd(key)) {
                        Object page = AdManager.getInstance().getAd(key);
                        if (page == null) {
                            reportNoAd(type, "no_has_ad");
                        } else {
                            AdMaterial material = (AdMaterial) page;
                            item.setPage(material);
                            item.setPageKey(key);
                            item.notifyCallback();
                        }
                    } else {
                        reportNoAd(type, "no_has_ad");
                    }
                    break;
                }
            }
        }
    }

    private void reportNoAd(int type, String reason) {
        if (type == 1) {
            if (listFlow != null) {
                listFlow.logFailure(reason);
            } else {
                FlowAdLoader.logEvent("gallery_flow", reason);
            }
        } else {
            if (gridFlow != null) {
                gridFlow.logFailure(reason);
            } else {
                FlowAdLoader.logEvent("gallery_grid_flow", reason);
            }
        }
    }

    
    public void release() {
        listFlow.destroy();
        listFlow.setListener((FlowAdLoader.Listener) null);
        gridFlow.destroy();
        gridFlow.setListener((FlowAdLoader.Listener) null);
    }
}
