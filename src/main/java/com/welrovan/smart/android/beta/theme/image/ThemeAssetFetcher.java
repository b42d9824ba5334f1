/*
 * A Glide data fetcher that opens an image from another installed package's assets. The model
 * URI's host names the package and its query string names the asset path. The fetcher tries that
 * path as given, then with ".webp", then with ".jpg". For "preview/cover" only, it finally tries
 * "image/cover.webp". The stream handed to Glide is kept so cleanup can close it, and cancel only
 * sets a flag that is checked when loading starts.
 */
package com.welrovan.smart.android.beta.theme.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ThemeAssetFetcher implements DataFetcher<InputStream> {
    /**
     * Read only at the start of loadData, so a cancel that arrives after loading has begun does
     * not stop it.
     */
    boolean isCancelled = false;

    private final ThemeAssetUri model;
    /**
     * Used to reach the resources of whichever package the URI host names.
     */
    private final PackageManager manager;
    private InputStream stream;

    ThemeAssetFetcher(Context context, ThemeAssetUri model) {
        this.model = model;
        manager = context.getPackageManager();
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        if (isCancelled) {
            callback.onLoadFailed(new IllegalStateException("Already cancelled"));
            return;
        }
        try {
            // If the package is not installed, getResourcesForApplication throws. The outer catch
            // turns that into onLoadFailed.
            String packageName = model.getUri().getHost();
            Resources resources = manager.getResourcesForApplication(packageName);
            InputStream inputStream = null;
            // For example, "preview/cover" tries preview/cover, preview/cover.webp,
            // preview/cover.jpg and then image/cover.webp, in that order.
            String uri = model.getUri().getQuery();
            // Try the asset as named, then with .webp and .jpg extensions
            try {
                inputStream = resources.getAssets().open(uri);
            } catch (FileNotFoundException e2) {
                try {
                    inputStream = resources.getAssets().open(uri + ".webp");
                } catch (FileNotFoundException e3) {
                    try {
                        inputStream = resources.getAssets().open(uri + ".jpg");
                    } catch (FileNotFoundException ex) {
                        // This fallback applies only to this exact path. Any other name that
                        // misses all three lookups leaves inputStream null and ends in "Wrong
                        // File".
                        if (uri.equals("preview/cover")) {
                            try {
                                inputStream = resources.getAssets().open("image/cover.webp");
                            } catch (Exception e) {
                                inputStream = null;
                            }
                        }
                    }
                }
            }
            if (inputStream != null) {
                // Kept so that cleanup can close it once Glide has finished with the data.
                stream = inputStream;
                callback.onDataReady(inputStream);
            } else {
                callback.onLoadFailed(new IllegalArgumentException("Wrong File"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            stream = null;
        }
    }

    @Override
    public void cancel() {
        isCancelled = true;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide that the data comes from the device rather than from a remote source.
        return DataSource.LOCAL;
    }

    /**
     * A synchronous variant with the same lookup order. It returns null instead of calling a
     * callback and does not check isCancelled. The stream is not stored in stream, so cleanup will
     * not close it and the caller owns it.
     */
    public InputStream loadData(@NonNull Priority priority) throws Exception {
        String packageName = model.getUri().getHost();
        try {
            Resources resources = manager.getResourcesForApplication(packageName);
            InputStream open;
            String uri = model.getUri().getQuery();
            try {
                open = resources.getAssets().open(uri);
            } catch (FileNotFoundException e2) {
                try {
                    open = resources.getAssets().open(uri + ".webp");
                } catch (FileNotFoundException e3) {
                    try {
                        return resources.getAssets().open(uri + ".jpg");
                    } catch (FileNotFoundException e4) {
                        if (!uri.equals("preview/cover")) {
                            return null;
                        }
                        try {
                            return resources.getAssets().open("image/cover.webp");
                        } catch (Exception e5) {
                            return null;
                        }
                    }
                }
            }
            return open;
        } catch (Exception e6) {
            e6.printStackTrace();
            return null;
        }
    }
}
