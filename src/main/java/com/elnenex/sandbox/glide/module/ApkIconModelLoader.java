/*
 * Connects package icons to Glide in three steps. The factory builds a loader bound to one
 * context, the loader builds a fetcher for each request, and the fetcher asks the package manager
 * for the icon synchronously on whichever thread Glide calls it. The model itself serves as the
 * cache key.
 */
package com.elnenex.sandbox.glide.module;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads an ApkIconModel as the package's icon from the package manager; a package that is not
 * installed fails the load.
 */
public class ApkIconModelLoader implements ModelLoader<ApkIconModel, Drawable> {
    private final Context mContext;

    ApkIconModelLoader(Context context) {
        mContext = context;
    }

    @Override
    public LoadData<Drawable> buildLoadData(final ApkIconModel model, int width, int height, Options options) {
        // Width, height and options are ignored, so the icon comes back at whatever size the
        // package manager gives.
        return new LoadData<>(new ObjectKey(model), new DataFetcher<Drawable>() {
            @Override
            public void loadData(Priority priority, DataCallback<? super Drawable> callback) {
                try {
                    callback.onDataReady(mContext.getPackageManager().getApplicationIcon(model.pkg));
                } catch (Exception e) {
                    // A missing package, or any other exception, ends the load as failed and is
                    // reported through the callback instead of being thrown.
                    callback.onLoadFailed(e);
                }
            }

            @Override
            public void cleanup() {
            }

            @Override
            public void cancel() {
            }

            @Override
            public Class<Drawable> getDataClass() {
                return Drawable.class;
            }

            @Override
            public DataSource getDataSource() {
                // LOCAL tells Glide that the data came from the device, not the network.
                return DataSource.LOCAL;
            }
        });
    }

    @Override
    public boolean handles(ApkIconModel model) {
        // Accepts every model, so a bad package name shows up only as a failed load.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<ApkIconModel, Drawable> {
        private final Context mContext;

        public Factory(Context context) {
            mContext = context;
        }

        @Override
        public ModelLoader<ApkIconModel, Drawable> build(MultiModelLoaderFactory factory) {
            // Every loader this factory builds shares the one context given to the factory.
            return new ApkIconModelLoader(mContext);
        }

        @Override
        public void teardown() {
        }
    }
}
