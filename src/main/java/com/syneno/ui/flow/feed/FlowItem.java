/*
 * Wraps one ad material looked up by key from the AdManager singleton and turns it into a view
 * that can be detached. createView fills an intent with display options, loads it into an
 * AdViewHolder, takes out the content view and bolds the title and action text. The key also
 * drives hasPage and removePage, and the policy answers canShow and canLoad. A loaded flag and a
 * completion callback carry state for the caller.
 */
package com.syneno.ui.flow.feed;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.android.absbase.ui.view.BaseAdView;
import com.android.absbase.ui.view.AdViewHolder;
import com.misadex.mediation.core.ads.AdIntentBuilder;
import com.misadex.mediation.core.ads.AdManager;
import com.misadex.mediation.core.ads.AdMaterial;
import com.syneno.R;
import com.syneno.ads.RangeSpecList;
import com.syneno.utils.FontUtils;

public class FlowItem implements Holder<AdMaterial> {
    private String pageKey = null;
    private View itemView;
    private BaseAdView adView;
    private AdMaterial page;
    private int position = 0;
    private int rowIndex = 0;
    private int columnIndex = 0;
    private int order = 0;
    private int displayMode = 0;
    private boolean showLabel = false;
    private RangeSpecList.RangeSpec policy;
    private boolean loaded = false;
    private Callback callback;

    public FlowItem() {
    }

    /**
     * The material is looked up once here, while hasPage asks the manager again instead of
     * checking this field.
     */
    public FlowItem(String key) {
        this.pageKey = key;
        page = (AdMaterial) AdManager.getInstance().getAd(key);
    }

    public AdMaterial getPage() {
        return page;
    }

    public void setPage(AdMaterial adMaterial) {
        this.page = adMaterial;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public void removePage() {
        AdManager.getInstance().releaseAd(this.pageKey);
    }

    public boolean hasPage() {
        return AdManager.getInstance().hasAd(this.pageKey);
    }

    /**
     * Lays the page out in the given ad layout; the content view is detached from its holder and
     * kept for detachView.
     */
    public View createView(int layoutRes) {
        AdViewHolder viewHolder = AdViewHolder.create(layoutRes, null);
        Intent intent = AdIntentBuilder.build(pageKey, page);
        // These extras are set before loadIntent, so setShowLabel and setDisplayMode must be
        // called before createView for their values to reach the holder.
        intent.putExtra("key_12", R.drawable.album_icon_default);
        intent.putExtra("key_7", showLabel);
        intent.putExtra("key_5", displayMode);
        viewHolder.loadIntent(intent);
        itemView = viewHolder.detachContentView();
        adView = viewHolder.getAdView();
        // With no ad view the fonts are left alone, and the action view is bolded only when it is
        // a TextView.
        if (adView != null) {
            TextView titleView = adView.getAdViewInterface().getTitleView();
            if (titleView != null) {
                FontUtils.applyBoldFont(titleView);
            }
            View actionView = adView.getAdViewInterface().getActionView();
            if (actionView instanceof TextView) {
                FontUtils.applyBoldFont((TextView) actionView);
            }
        }
        return itemView;
    }

    public View detachView() {
        // Returns null until createView has run. Otherwise it removes the view from any ViewGroup
        // parent so the caller can add it to a new one.
        if (itemView == null) {
            return null;
        }
        ViewParent parent = itemView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(itemView);
        }
        return itemView;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean report) {
        this.loaded = report;
    }

    /**
     * Both canShow and canLoad read the policy, so setPolicy must come first or they throw
     * NullPointerException.
     */
    public boolean canShow() {
        return policy.isRange();
    }

    public boolean canLoad() {
        return policy.isSingle();
    }

    public void setCallback(Callback c) {
        callback = c;
    }

    public void setShowLabel(boolean label) {
        showLabel = label;
    }

    public RangeSpecList.RangeSpec getPolicy() {
        return this.policy;
    }

    public void setPolicy(RangeSpecList.RangeSpec policy) {
        this.policy = policy;
    }

    /**
     * Does nothing when no callback is set.
     */
    public void notifyCallback() {
        if (callback != null) {
            callback.onComplete();
        }
    }

    public interface Callback {
        void onComplete();
    }
}
