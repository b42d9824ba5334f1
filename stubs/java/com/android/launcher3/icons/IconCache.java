// Stand-in for Launcher3's IconCache (com.android.launcher3.icons).
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.DisplayMetrics;

import com.android.launcher3.util.ComponentKey;

import java.util.HashMap;

public class IconCache {

    private final HashMap<ComponentKey, Drawable> mCache = new HashMap<>();
    private final IconProvider mIconProvider;
    private final int mIconDpi;

    public IconCache(Context context, IconProvider iconProvider) {
        mIconProvider = iconProvider;
        mIconDpi = Math.max(context.getResources().getDisplayMetrics().densityDpi, DisplayMetrics.DENSITY_XHIGH);
    }

    public Drawable getFullResIcon(LauncherActivityInfo info) {
        return mIconProvider.getIcon(info, mIconDpi);
    }

    public synchronized Drawable getIcon(ActivityInfo info, UserHandle user) {
        ComponentKey key = new ComponentKey(new ComponentName(info.packageName, info.name), user);
        Drawable d = mCache.get(key);
        if (d == null) {
            d = mIconProvider.getIcon(info);
            mCache.put(key, d);
        }
        return d;
    }

    public synchronized void remove(ComponentName cn, UserHandle user) {
        mCache.remove(new ComponentKey(cn, user));
    }

    public synchronized void clear() {
        mCache.clear();
    }

    public IconProvider getIconProvider() {
        return mIconProvider;
    }
}
