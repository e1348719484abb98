package com.syneno.glide;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public final class GlideAPPModule extends AppGlideModule {

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    // Every request made through this Glide instance starts from these options unless the request
    // sets its own.
    builder.setDefaultRequestOptions(requestOptions());
  }

  public static RequestOptions requestOptions() {
    RequestOptions options = new RequestOptions()
        .format(DecodeFormat.PREFER_ARGB_8888)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .autoClone()
        .centerInside()
        .dontTransform();

    // On API 26 and above one more centerCrop() step is added; the result is reassigned because
    // each call returns the options.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      options = options.centerCrop();
    }
    return options;
  }
}
