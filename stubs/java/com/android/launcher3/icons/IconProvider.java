// Stand-in for Launcher3's IconProvider (com.android.launcher3.icons).
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;

public class IconProvider {

    protected Context mContext;

    public IconProvider(Context context) {
        mContext = context;
    }

    public Drawable getIcon(LauncherActivityInfo info, int iconDpi) {
        Drawable icon = info.getIcon(iconDpi);
        if (icon == null) {
            icon = mContext.getPackageManager().getDefaultActivityIcon();
        }
        ComponentName cn = info.getComponentName();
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
