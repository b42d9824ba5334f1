// Stand-in for Launcher3's IconCache (com.android.launcher3.icons).
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.DisplayMetrics;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.util.ComponentKey;

import java.util.HashMap;

public class IconCache {

    /**
     * Icons live only in this in-memory map and are lost with the process, whereas the real icon
     * cache also stores them in a database.
     */
    private final HashMap<ComponentKey, Drawable> mCache = new HashMap<>();
    private final Context mContext;
    private final IconProvider mIconProvider;
    private final int mIconDpi;

    public IconCache(Context context, IconProvider iconProvider) {
        mContext = context;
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
            d = createIconBitmap(mIconProvider.getIcon(info));
            mCache.put(key, d);
        }
        return d;
    }

    private Drawable createIconBitmap(Drawable icon) {
        int size = LauncherAppState.getIDP(mContext).iconBitmapSize;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return new BitmapDrawable(mContext.getResources(), bitmap);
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
