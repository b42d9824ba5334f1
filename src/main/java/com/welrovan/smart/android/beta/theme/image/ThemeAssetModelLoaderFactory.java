/*
 * A Glide factory that creates ThemeAssetModelLoader instances, each using the context given at
 * construction. Registering it lets Glide turn asset models into input streams.
 */
package com.welrovan.smart.android.beta.theme.image;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class ThemeAssetModelLoaderFactory implements ModelLoaderFactory<ThemeAssetUri, InputStream> {
    private Context context;

    public ThemeAssetModelLoaderFactory(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ModelLoader<ThemeAssetUri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        // Each build call creates a new loader. multiFactory goes unused because this loader does
        // not delegate to other loaders.
        return new ThemeAssetModelLoader(context);
    }

    /**
     * Nothing is held here that needs releasing.
     */
    @Override
    public void teardown() {
    }
}
