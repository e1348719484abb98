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
 * Every short-named override forwards to a final named method. Each named method calls the
 * superclass version and casts the result back, so calls through a RequestOptions reference and
 * typed calls end in the same place.
 */
@SuppressWarnings("unused")
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Each cast in the named methods throws ClassCastException if the superclass returns any
     * RequestOptions that is not a GlideRequestOptions.
     */
    @Override
    public RequestOptions J(int timeoutMillis) {
        return timeoutMillis(timeoutMillis);
    }

    @Override
    public RequestOptions S(int id) {
        return error(id);
    }

    @Override
    public RequestOptions S(Key key) {
        return transformation(key);
    }

    @Override
    public RequestOptions S(DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions S(Class resClass) {
        return resourceClass(resClass);
    }

    @Override
    public RequestOptions S(boolean flag) {
        return useAnimationPool(flag);
    }

    @Override
    public RequestOptions V() {
        return centerInside();
    }

    @Override
    public RequestOptions W() {
        return optionalCenterCrop();
    }

    @Override
    public RequestOptions X() {
        return centerCrop();
    }

    @Override
    public RequestOptions Y() {
        return lock();
    }

    /**
     * clone() and t() both return copyOptions(), so copying by either path yields a
     * GlideRequestOptions.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    @Override
    public RequestOptions h() {
        return fitCenter();
    }

    @Override
    public RequestOptions n() {
        return unlock();
    }

    @Override
    public RequestOptions t() {
        return copyOptions();
    }

    @Override
    public RequestOptions t(float value) {
        return sizeMultiplier(value);
    }

    @Override
    public RequestOptions t(int id) {
        return placeholder(id);
    }

    @Override
    public RequestOptions t(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    public RequestOptions t(Priority priority) {
        return priority(priority);
    }

    @Override
    public RequestOptions t(DecodeFormat format) {
        return decodeFormat(format);
    }

    @Override
    public RequestOptions t(Option option, Object value) {
        return set(option, value);
    }

    @Override
    public RequestOptions t(Transformation value) {
        return bitmapTransform(value);
    }

    @Override
    public RequestOptions t(DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    public RequestOptions t(RequestOptions other) {
        return apply(other);
    }

    @Override
    public RequestOptions t(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    public RequestOptions v() {
        return autoClone();
    }

    @Override
    public RequestOptions y() {
        return dontTransform();
    }

    @Override
    public RequestOptions z() {
        return circleCrop();
    }

    /**
     * The named methods must call super rather than the short name. That name's override points
     * back here, so the call would loop until stack overflow.
     */
    public final GlideRequestOptions sizeMultiplier(float value) {
        return (GlideRequestOptions) super.t(value);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.t(skip);
    }

    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.S(strategy);
    }

    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.t(priority);
    }

    public final GlideRequestOptions placeholder(int id) {
        return (GlideRequestOptions) super.t(id);
    }

    public final GlideRequestOptions error(int id) {
        return (GlideRequestOptions) super.S(id);
    }

    public final GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.S(flag);
    }

    public final GlideRequestOptions overrideSize(int width, int height) {
        return (GlideRequestOptions) super.t(width, height);
    }

    public final GlideRequestOptions timeoutMillis(int timeoutMillis) {
        return (GlideRequestOptions) super.J(timeoutMillis);
    }

    public final GlideRequestOptions transformation(Key key) {
        return (GlideRequestOptions) super.S(key);
    }

    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.t();
    }

    /**
     * The generic signature keeps the option and value types in step. The raw override t(Option,
     * Object) reaches this method without that check.
     */
    public final <T> GlideRequestOptions set(Option<T> option,
                                             T value) {
        return (GlideRequestOptions) super.t(option, value);
    }

    public final GlideRequestOptions resourceClass(Class<?> resClass) {
        return (GlideRequestOptions) super.S(resClass);
    }

    public final GlideRequestOptions decodeFormat(DecodeFormat format) {
        return (GlideRequestOptions) super.t(format);
    }

    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.X();
    }

    public final GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.t(strategy);
    }

    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.z();
    }

    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.v();
    }

    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.Y();
    }

    public final GlideRequestOptions unlock() {
        return (GlideRequestOptions) super.n();
    }

    public final GlideRequestOptions bitmapTransform(Transformation<Bitmap> value) {
        return (GlideRequestOptions) super.t(value);
    }

    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.V();
    }

    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.y();
    }

    /**
     * GlideRequest and GlideRequests use this method to turn plain RequestOptions into this type.
     */
    public final GlideRequestOptions apply(RequestOptions other) {
        return (GlideRequestOptions) super.t(other);
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.h();
    }

    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.W();
    }
}
