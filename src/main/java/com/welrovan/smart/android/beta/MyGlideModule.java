/*
 * Sets up the app-wide Glide instance by choosing where the disk cache lives, capping that cache
 * at 50 MB, setting the preferred default decode format and registering a loader that turns
 * ThemeAssetUri models into InputStreams. Glide calls applyOptions while building its instance and
 * registerComponents when it fills its registry.
 */
package com.welrovan.smart.android.beta;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.welrovan.smart.android.beta.theme.image.ThemeAssetModelLoaderFactory;
import com.welrovan.smart.android.beta.theme.image.ThemeAssetUri;

import java.io.File;
import java.io.InputStream;

@GlideModule
public class MyGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        File cacheDirectory;
        // On Android 11 (API 30) and newer the app-private cache directory is always used; the
        // external storage root is used only on older versions, and only when
        // WRITE_EXTERNAL_STORAGE is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            cacheDirectory = new File(context.getCacheDir(), "/.cmm_launcher");
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                cacheDirectory = new File(context.getCacheDir(), "/.cmm_launcher");
            } else {
                cacheDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.cmm_launcher");
            }
        }
        // Creates the directory before its path is handed to the cache factory; the mkdirs result
        // is not checked.
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
        // 50 * 1024 * 1024 = 52,428,800 bytes, which fits in an int.
        int cacheSize = 50 * 1024 * 1024; // 50 MB
        // The factory places the cache in a ".cache/" folder inside the chosen directory.
        builder.setDiskCache(
                new DiskLruCacheFactory(cacheDirectory.getAbsolutePath(),
                        ".cache/",
                        cacheSize)
        );
        // Applies to every request that does not set its own format.
        RequestOptions requestOptions = new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888);
        builder.setDefaultRequestOptions(requestOptions);
        super.applyOptions(context, builder);
    }

    /**
     * append adds this factory after any loaders already registered for the same model and data
     * types, so those are tried first.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Register the loader that handles ThemeAssetUri
        registry.append(ThemeAssetUri.class, InputStream.class, new ThemeAssetModelLoaderFactory(context));
    }

    // Modules are not read from the manifest.
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
