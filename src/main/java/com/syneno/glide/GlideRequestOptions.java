/*
 * Narrows Glide's RequestOptions so its setters return GlideRequestOptions, which GlideRequest and
 * GlideRequests need for their typed chains. Six inherited methods, timeout, signature, decode,
 * clone, override and format, hand off to renamed final methods that call the superclass version;
 * the rest cast the superclass result directly. The casts rely on the superclass returning this
 * object or a clone of it, and a clone keeps this runtime class.
 */
package com.syneno.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide's options, typed: each method calls the superclass version and casts the result back, and
 * the Glide methods known here under other names forward to those, so calls through a
 * RequestOptions reference and typed calls end in the same place.
 */
@SuppressWarnings("unused")
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public RequestOptions timeout(int timeoutMillis) {
        return timeoutMillis(timeoutMillis);
    }

    @Override
    public RequestOptions signature(Key key) {
        // signature is routed to transformation, which calls super.signature; despite its name,
        // transformation sets the signature key and not a bitmap transformation.
        return transformation(key);
    }

    /**
     * decode takes a raw Class here, while resourceClass takes Class<?>; both end in super.decode.
     */
    @Override
    public RequestOptions decode(Class resClass) {
        return resourceClass(resClass);
    }

    /**
     * clone and copyOptions return the same superclass copy; only the declared return type
     * differs.
     */
    @Override
    public RequestOptions clone() {
        return copyOptions();
    }

    @Override
    public RequestOptions override(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    public RequestOptions format(DecodeFormat format) {
        return decodeFormat(format);
    }

    /**
     * The named methods must call super: the overrides above point back here, so a call through
     * them would loop until stack overflow.
     */
    @Override
    public final GlideRequestOptions sizeMultiplier(float value) {
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    @Override
    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public final GlideRequestOptions placeholder(int id) {
        return (GlideRequestOptions) super.placeholder(id);
    }

    @Override
    public final GlideRequestOptions error(int id) {
        return (GlideRequestOptions) super.error(id);
    }

    @Override
    public final GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    /**
     * GlideRequest.override calls this; width and height go to super.override unchanged, including
     * the Integer.MIN_VALUE pair that ImageLoader's plain load overloads pass.
     */
    public final GlideRequestOptions overrideSize(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    public final GlideRequestOptions timeoutMillis(int timeoutMillis) {
        return (GlideRequestOptions) super.timeout(timeoutMillis);
    }

    public final GlideRequestOptions transformation(Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * set stores the value under the given Option through the superclass and returns this class so
     * the chain stays typed.
     */
    @Override
    public final <T> GlideRequestOptions set(Option<T> option,
                                             T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    public final GlideRequestOptions resourceClass(Class<?> resClass) {
        return (GlideRequestOptions) super.decode(resClass);
    }

    public final GlideRequestOptions decodeFormat(DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    /**
     * The transformation setters, centerCrop through optionalCenterCrop, only narrow the return
     * type; their effect on the options is the superclass's.
     */
    @Override
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    public final GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    @Override
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    /**
     * lock and autoClone go straight to the superclass; how they change later setters is Glide's
     * behaviour, not this class's.
     */
    @Override
    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }

    @Override
    public final GlideRequestOptions transform(Transformation<Bitmap> value) {
        return (GlideRequestOptions) super.transform(value);
    }

    @Override
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    /**
     * apply copies the other options onto this one; GlideRequest and GlideRequests call it on a
     * fresh instance to turn plain RequestOptions into this class.
     */
    @Override
    public final GlideRequestOptions apply(RequestOptions other) {
        return (GlideRequestOptions) super.apply(other);
    }

    @Override
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }
}
