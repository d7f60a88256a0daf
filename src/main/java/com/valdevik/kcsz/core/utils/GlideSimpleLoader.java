/*
 * Adapts Glide to ImageWatcher's loader interface: each load request from ImageWatcher becomes a
 * Glide request whose start, failure and ready events are forwarded one-to-one to the given
 * callback. All loads share one static option set that turns disk caching off.
 */
package com.valdevik.kcsz.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.ielse.imagewatcher.ImageWatcher;

public class GlideSimpleLoader implements ImageWatcher.Loader {
    private static RequestOptions sOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);

    @Override
    public void load(Context context, Uri uri, final ImageWatcher.LoadCallback lc) {
        // Setting the options as the request manager's defaults applies the no-disk-cache rule to
        // this load without building options per call.
        Glide.with(context)
                .setDefaultRequestOptions(sOptions)
                .load(uri).into(new SimpleTarget<Drawable>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                lc.onLoadFailed(errorDrawable);
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                lc.onLoadStarted(placeholder);
            }


            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                lc.onResourceReady(drawable);
            }
        });
    }

}
