/*
 * A Glide model loader that claims every theme asset model and pairs each one with a
 * ThemeAssetFetcher and a cache key built from the model itself.
 */
package com.welrovan.smart.android.beta.theme.image;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public final class ThemeAssetModelLoader implements ModelLoader<ThemeAssetUri, InputStream> {

    private Context context;

    ThemeAssetModelLoader(Context context) {
        this.context = context;
    }


    @Override
    public boolean handles(@NonNull ThemeAssetUri themeAssetUri) {
        // Returning true means every model of this type is loaded here.
        return true;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull ThemeAssetUri model, int width, int height, @NonNull Options options) {
        // ObjectKey relies on the model's equals and hashCode for cache identity. Width, height
        // and options affect neither the key nor the fetch.
        return new LoadData<>(new ObjectKey(model), new ThemeAssetFetcher(context, model));


    }
}
