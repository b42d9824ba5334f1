// Stand-in for Launcher3's IconProvider (com.android.launcher3.icons).
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;

public class IconProvider {

    protected Context mContext;

    public IconProvider(Context context) {
        mContext = context;
    }

    /**
     * Unlike Launcher3's IconProvider, which swaps in dynamic calendar and clock icons, this stub
     * only falls back to the default activity icon and then runs the theme hooks.
     */
    public Drawable getIcon(LauncherActivityInfo info, int iconDpi) {
        Drawable icon = info.getIcon(iconDpi);
        if (icon == null) {
            icon = mContext.getPackageManager().getDefaultActivityIcon();
        }
        return applyTheme(info.getComponentName(), icon);
    }

    public Drawable getIcon(ActivityInfo info) {
        Drawable icon = info.loadIcon(mContext.getPackageManager());
        return applyTheme(new ComponentName(info.packageName, info.name), icon);
    }

    private Drawable applyTheme(ComponentName cn, Drawable icon) {
        Drawable themed = getThemedIcon(cn, icon);
        if (themed == null || themed == icon) {
            themed = getThemedPackageIcon(cn.getPackageName(), icon);
        }
        return themed == null ? icon : themed;
    }

    protected Drawable getThemedPackageIcon(String packageName, Drawable original) {
        return original;
    }

    protected Drawable getThemedIcon(ComponentName cn, Drawable original) {
        return original;
    }
}
