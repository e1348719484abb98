/*
 * A vertical LinearLayout whose first child is always the title TextView. bind calls destroy first
 * and then adds the item's ad view below the title, so at most one ad is held at a time. The ad
 * view comes from FlowItem.createView with adLayoutId, and a new id applies only to later binds.
 */
package com.syneno.ui.flow.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.absbase.AppContext;
import com.android.absbase.ui.view.BaseAdView;
import com.syneno.R;
import com.syneno.ui.flow.feed.FlowItem;

/**
 * A feed ad block: a title row over the ad of one FlowItem, laid out in the ad layout set before
 * bind.
 */
public class FlowAdView extends LinearLayout {
    private final TextView titleName;
    private int adLayoutId = R.layout.sc_layout_style_inapp2;
    private View adContent;

    public FlowAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleName = new TextView(context);
        titleName.setText(R.string.flow_ad_title);
        addView(titleName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Made in the parent's context, or the application's without a parent. */
    public static FlowAdView create(ViewGroup parent) {
        // A null parent falls back to the application context from AppContext.
        return new FlowAdView(parent != null ? parent.getContext() : AppContext.get());
    }

    public TextView getTitleName() {
        return titleName;
    }

    public void setAdLayoutId(int adLayoutId) {
        this.adLayoutId = adLayoutId;
    }

    /** Replaces the shown ad with the item's. */
    public void bind(FlowItem item) {
        destroy();
        // adLayoutId is read at this moment, so setAdLayoutId must come before bind to take
        // effect.
        adContent = item.createView(adLayoutId);
        addView(adContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleLayoutVisibility(int visibility) {
        // Hides or shows only the title text; the ad below is not affected.
        titleName.setVisibility(visibility);
    }

    /** Takes the shown ad out and releases it. */
    public void destroy() {
        if (adContent == null) {
            return;
        }
        // Only a BaseAdView has its ad interface destroyed; any other view is just removed.
        if (adContent instanceof BaseAdView) {
            ((BaseAdView) adContent).getAdViewInterface().destroy();
        }
        removeView(adContent);
        // Clearing the reference makes a second destroy, or the destroy at the start of the next
        // bind, return at once.
        adContent = null;
    }
}
