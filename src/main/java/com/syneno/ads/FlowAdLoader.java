/*
 * Adapts AdLoader to feeds by changing only two things. load appends the request id to the tag,
 * and logFailure appends the stat params. Key tracking, the destroyed check and event forwarding
 * all come from AdLoader.
 */
package com.syneno.ads;

import android.text.TextUtils;

import com.android.absbase.AppContext;
import com.misadex.mediation.core.ads.AdRequest;

import java.util.Arrays;

/**
 * Loads the ads of a feed: each load is one request, tagged with the feed and the request id set
 * before it, so every ad of the feed has a key of its own. Events are logged under the stat name.
 */
public class FlowAdLoader extends AdLoader {
    private String[] statParams;
    private String requestId;

    private FlowAdLoader(String where, String unitId, String statName) {
        super(where, unitId, statName);
    }

    /** The count is how many ads the feed may hold; each load asks for one. */
    public static FlowAdLoader create(String where, String unitId, int count, String statName) {
        return new FlowAdLoader(where, unitId, statName);
    }

    public void setStatParams(String[] statParams) {
        this.statParams = statParams;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public void load() {
        // With placement "feed" and request id "7" the tag is "feed_7"; with a null or empty id it
        // is just "feed".
        String tag = TextUtils.isEmpty(requestId) ? placement : placement + "_" + requestId;
        // Goes through AdLoader.load(AdRequest), so a destroyed loader still loads nothing.
        load(new AdRequest(unitId).setTag(tag).withContext(AppContext.get()));
    }

    @Override
    public void logFailure(String error) {
        // With stat name "s", error "x" and params {"a","b"} this logs "s: fail:x [a, b]"; null
        // params add nothing.
        logEvent(statName, "fail:" + error + (statParams == null ? "" : " " + Arrays.toString(statParams)));
    }

    /** The feed's listener: onAdLoaded gets the key of each loaded ad. */
    public static class Listener extends AdLoader.Listener {
    }
}
