/*
 * Static shortcuts into Glide: with returns the Glide instance for a context, and both
 * withRequests overloads cast Glide's request manager to GlideRequests, which throws
 * ClassCastException if another RequestManager type comes back.
 */
package com.syneno.glide;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    public static Glide with(Context context) {
        return Glide.get(context);
    }

    public static GlideRequests withRequests(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests withRequests(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
