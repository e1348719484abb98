/*
 * Typed request builder for Glide: each method either returns this with the builder's options
 * replaced, or forwards to RequestBuilder and casts the result back to GlideRequest. The option
 * setters make sure the stored requestOptions is a GlideRequestOptions, copying any plain options
 * into a new one, so later typed setters can reach GlideRequestOptions' own methods. The overrides
 * of apply and load keep their inherited RequestBuilder return type and delegate to typed helpers
 * that call super.
 */
package com.syneno.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequest<TranscodeType> priority(Priority priority) {
        // Options that are already GlideRequestOptions are reused. Otherwise they are applied to a new
        // GlideRequestOptions first, because the typed priority call exists only on that class.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).priority(priority);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).priority(priority);
        }
        return this;
    }

    public GlideRequest<TranscodeType> placeholder(int resourceId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).placeholder(resourceId);
        }
        return this;
    }

    public GlideRequest<TranscodeType> error(int resourceId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).error(resourceId);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).error(resourceId);
        }
        return this;
    }

    /**
     * Delegates to overrideSize, the typed name for RequestOptions.override; ImageLoader passes
     * Integer.MIN_VALUE for both sizes when it has no size to request.
     */
    public GlideRequest<TranscodeType> override(int width, int height) {

        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).overrideSize(width, height);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).overrideSize(width, height);
        }
        return this;
    }

    /**
     * clone() goes through copyRequest(), which calls super.clone(). Calling this.clone() there
     * would recurse until the stack overflows.
     */
    @Override
    public GlideRequest<TranscodeType> clone() {
        return copyRequest();
    }

    /**
     * apply, load(Object) and load(String) keep the inherited return type and hand off to
     * applyOptions, loadModel and loadUrl, so chains through a RequestBuilder reference reach the
     * same code as typed calls.
     */
    @Override
    public RequestBuilder apply(RequestOptions requestOptions) {
        return applyOptions(requestOptions);
    }

    /**
     * listener and addListener only narrow the return type; what the superclass does with the
     * listener is unchanged.
     */
    @Override
    public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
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
     * Must call super.apply: calling apply here would bounce back into applyOptions and recurse
     * until the stack overflows. The same holds for loadModel and loadUrl with load.
     */
    public GlideRequest<TranscodeType> applyOptions(RequestOptions requestOptions) {
        return (GlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.addListener(requestListener);
    }

    public GlideRequest<TranscodeType> loadModel(Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    public GlideRequest<TranscodeType> loadUrl(String url) {
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    public GlideRequest<TranscodeType> copyRequest() {
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
