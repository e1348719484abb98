// Stand-in for the Smaato SOMA SDK (obfuscated build): the native ad. A load is filled with one plain
// house ad (title, a line of text, call to action, click URL); the response binds into the views set
// on it and goes to the listeners.
package com.smaato.soma.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smaato.soma.AdSettings;
import com.smaato.soma.AdType;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.J;
import com.smaato.soma.X;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.d;
import com.smaato.soma.internal.X.t_2;

public class NativeAd {
    private static final String TAG = "SmaatoNativeAd";
    private final Context context;
    private final AdSettings settings = new AdSettings();
    private final com.smaato.soma.internal.S.t listeners = new com.smaato.soma.internal.S.t();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Button callToActionButton;
    private ImageView iconView;
    private ImageView mainImageView;
    private TextView textView;
    private TextView titleView;
    private RelativeLayout layout;
    private RatingBar ratingBar;

    public NativeAd(Context context) {
        this.context = context;
    }

    public AdSettings v() {
        return settings;
    }

    /** Loads: the house response arrives through t(J, d) on the main thread. */
    public void z() {
        // No request is made and the load never fails, while the SDK fetches the native ad from
        // its server.
        t_2 data = new t_2();
        data.X("House ad");
        data.t(new com.smaato.soma.internal.X.t.X(0, "A native ad from the Smaato stand-in."));
        data.z("Open");
        data.v("market://details?id=" + context.getPackageName());
        final d response = new d(BannerStatus.SUCCESS, ErrorCode.NO_ERROR, "", AdType.NATIVE, data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                t((J) null, response);
            }
        });
    }

    /** A response: bound into the views, then handed to the listeners. */
    public void t(J downloader, d response) {
        t(response);
        listeners.t(downloader, response);
    }

    /** Binds a native response's data into the views set on this ad. */
    protected void t(d response) {
        t_2 data = response == null ? null : response.e();
        if (data == null) {
            return;
        }
        // The icon, main image and layout views are never filled here; only the title, text, call
        // to action and rating are set.
        if (titleView != null) {
            titleView.setText(data.z());
        }
        if (textView != null) {
            textView.setText(data.t());
        }
        if (callToActionButton != null) {
            callToActionButton.setText(data.v());
        }
        if (ratingBar != null) {
            ratingBar.setRating(data.Y());
        }
    }

    public void t(X listener) {
        listeners.t(listener);
    }

    /** Destroys: no more events, no views held. */
    public void t() {
        listeners.t();
        callToActionButton = null;
        iconView = null;
        mainImageView = null;
        textView = null;
        titleView = null;
        layout = null;
        ratingBar = null;
    }

    public NativeAd t(Button button) {
        callToActionButton = button;
        return this;
    }

    public NativeAd t(ImageView view) {
        iconView = view;
        return this;
    }

    public NativeAd S(ImageView view) {
        mainImageView = view;
        return this;
    }

    public NativeAd S(TextView view) {
        textView = view;
        return this;
    }

    public NativeAd t(TextView view) {
        titleView = view;
        return this;
    }

    public NativeAd t(RelativeLayout view) {
        layout = view;
        return this;
    }

    public NativeAd t(RatingBar view) {
        ratingBar = view;
        return this;
    }

    /** Records the impression. */
    public void Y() {
        // This method and J only log and send nothing, unlike the SDK, which reports impressions
        // and clicks to its server.
        Log.d(TAG, "impression");
    }

    /** Records a click on the given view. */
    public void J(View view) {
        Log.d(TAG, "click");
    }
}
