/*
 * Adds the package-icon loader to Glide's registry and leaves Glide's default options unchanged.
 */
package com.elnenex.sandbox.glide.module;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

/**
 * Registers the ApkIconModel loader with Glide (named in the manifest's GlideModule meta-data).
 */
public class X8GlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend puts this loader ahead of any others for the same model and data types. The
        // application context keeps the loader from holding on to an activity.
        registry.prepend(ApkIconModel.class, Drawable.class, new ApkIconModelLoader.Factory(context.getApplicationContext()));
    }
}
