package com.syneno.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each named method calls the inherited short-named one and casts the result back, so a call chain
 * keeps the GlideRequest type.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequest<TranscodeType> priority(Priority priority) {
        // Options that are already GlideRequestOptions are reused. Otherwise S is applied to a new
        // GlideRequestOptions first, because the typed priority call exists only on that class.
        if (t() instanceof GlideRequestOptions) {
            S = ((GlideRequestOptions) t()).priority(priority);
        } else {
            S = new GlideRequestOptions().apply(S).priority(priority);
        }
        return this;
    }

    public GlideRequest<TranscodeType> placeholder(int resourceId) {
        if (t() instanceof GlideRequestOptions) {
            S = ((GlideRequestOptions) t()).placeholder(resourceId);
        } else {
            S = new GlideRequestOptions().apply(S).placeholder(resourceId);
        }
        return this;
    }

    public GlideRequest<TranscodeType> error(int resourceId) {
        if (t() instanceof GlideRequestOptions) {
            S = ((GlideRequestOptions) t()).error(resourceId);
        } else {
            S = new GlideRequestOptions().apply(S).error(resourceId);
        }
        return this;
    }

    /**
     * Width and height are passed on unchecked. ImageLoader sends Integer.MIN_VALUE for both when
     * it wants no resize.
     */
    public GlideRequest<TranscodeType> override(int width, int height) {

        if (t() instanceof GlideRequestOptions) {
            S = ((GlideRequestOptions) t()).overrideSize(width, height);
        } else {
            S = new GlideRequestOptions().apply(S).overrideSize(width, height);
        }
        return this;
    }

    /**
     * S() and clone() both go through copyRequest(), which calls super.S(). Calling this.S() there
     * would recurse until the stack overflows.
     */
    @Override
    public RequestBuilder S() {
        return copyRequest();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyRequest();
    }

    @Override
    public RequestBuilder apply(RequestOptions requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    public RequestBuilder t(RequestListener<TranscodeType> requestListener) {
        return addListener(requestListener);
    }


    @Override
    public RequestBuilder load(Object model) {
        return loadModel(model);
    }

    @Override
    public RequestBuilder load(String string) {
        return loadUrl(string);
    }

    /**
     * The explicit super call is required. Without it, the call resolves to the override above and
     * loops.
     */
    public GlideRequest<TranscodeType> applyOptions(RequestOptions requestOptions) {
        return (GlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.t(requestListener);
    }

    public GlideRequest<TranscodeType> loadModel(Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    public GlideRequest<TranscodeType> loadUrl(String url) {
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    public GlideRequest<TranscodeType> copyRequest() {
        return (GlideRequest<TranscodeType>) super.S();
    }
}
