/*
 * Wraps an Android Uri naming an asset of a package, with the themeasset scheme, the package name
 * as authority and the asset path as query. Equality, hash and text all come from that Uri, so two
 * equal addresses match as map keys.
 */
package com.welrovan.smart.android.beta.theme.image;

import android.net.Uri;

import androidx.annotation.NonNull;

public final class ThemeAssetUri {
    public static final String SCHEME = "themeasset";

    private final Uri uri;

    public ThemeAssetUri(@NonNull Uri uri) {
        this.uri = uri;
    }

    public ThemeAssetUri(@NonNull String packageName, @NonNull String assetPath) {
        // encodedQuery stores the path as given, so any reserved characters in it must already be
        // encoded.
        this(new Uri.Builder().scheme(SCHEME).authority(packageName).encodedQuery(assetPath).build());
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ThemeAssetUri && uri.equals(((ThemeAssetUri) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return uri.toString();
    }
}
