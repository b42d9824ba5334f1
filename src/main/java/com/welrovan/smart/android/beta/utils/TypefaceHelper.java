/*
 * Loads typefaces from the app's assets and caches them in one static map keyed by asset path,
 * shared by all callers. Access is serialized by locking that map.
 */
package com.welrovan.smart.android.beta.utils;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceHelper {
    private static final SimpleArrayMap<String,Typeface> cache=new SimpleArrayMap<>();

    /**
     * If loading throws, null is returned and nothing is cached, so a later call with the same
     * path tries again.
     */
    public static Typeface get(Context context, String assetPath) {
        try {
            synchronized (cache) {
                if (!cache.containsKey(assetPath)) {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, t);
                    return t;
                }
                return cache.get(assetPath);
            }
        }catch (Exception ignore){}
        return null;
    }
    /**
     * After clearing, the next get for each path loads the asset again.
     */
    public static void clear(){
        synchronized (cache) {
            cache.clear();
        }
    }
}
