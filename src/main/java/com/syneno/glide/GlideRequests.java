/*
 * RequestManager that hands out GlideRequest builders: as() is routed to asType, which builds a
 * GlideRequest bound to this manager, and load(Object) goes through loadDrawable. Options set on
 * the manager are stored as GlideRequestOptions. GlideHelper.withRequests casts Glide's managers
 * to this class.
 */
package com.syneno.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle,
                         RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }


    /**
     * load(Object) keeps the inherited return type and goes to loadDrawable, which calls
     * super.load so the call does not loop back here.
     */
    @Override
    public RequestBuilder load(Object model) {
        return loadDrawable(model);
    }

    @Override
    public <ResourceType> RequestBuilder as(Class<ResourceType> resourceClass) {
        return asType(resourceClass);
    }

    /**
     * The inherited glide and context fields are passed unchanged into every new GlideRequest.
     */
    public <ResourceType> GlideRequest<ResourceType> asType(Class<ResourceType> resourceClass) {
        return new GlideRequest<ResourceType>(glide, this, resourceClass, context);
    }

    /**
     * The casts in asBitmap, asDrawable and loadDrawable rely on the superclass creating its
     * builders through as(), which this class sends to asType.
     */
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    public GlideRequest<Drawable> loadDrawable(Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    // Plain options are wrapped so that requests always carry GlideRequestOptions.
    @Override
    protected void setRequestOptions(RequestOptions options) {
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(options));
        }
    }
}
