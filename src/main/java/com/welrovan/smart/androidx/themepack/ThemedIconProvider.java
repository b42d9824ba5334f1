/*
 * An icon provider that routes launcher icon theming through the shared ThemeFactory's current
 * ThemePack. Each themed request first waits for the factory's pending load to finish, then passes
 * the icon size as the density argument.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.icons.IconProvider;

public class ThemedIconProvider extends IconProvider {
    private static final String TAG = "ThemedIconProvider";
    private final ThemeFactory mFactory;
    private int iconSize = LauncherAppState.getIDP(mContext).iconBitmapSize;

    /**
     * A nonzero size from the device profile is cached. Otherwise it falls back to 56 times the
     * system density, for example 2.75 gives 154, and to 192 if that is 0. Fallback values are not
     * cached, so later calls try the profile again.
     */
    private int getIconSize() {
        if (iconSize != 0) return iconSize;
        int size = LauncherAppState.getIDP(mContext).iconBitmapSize;
        if (size == 0) {
            float density = Resources.getSystem().getDisplayMetrics().density;
            size = (int) (56 * density);
            if (size == 0) {
                size = 192;
            }
        } else {
            iconSize = size;
        }
        return size;
    }

    public ThemedIconProvider(Context context) {
        super(context);
        mFactory = ThemeFactory.INSTANCE.get(mContext);
    }

    @Override
    protected Drawable getThemedPackageIcon(String packageName, Drawable original) {
        // Blocks while a load or reload is in progress, so an icon is never themed from a
        // half-built pack.
        mFactory.ensureInitialLoadComplete();
        return mFactory.getTheme().getThemedPackageIcon(packageName, original, getIconSize());
    }

    @Override
    protected Drawable getThemedIcon(ComponentName cn, Drawable original) {
        mFactory.ensureInitialLoadComplete();
        return mFactory.getTheme().getThemedIcon(cn, original, getIconSize());
    }

    public void destroy() {
    }
}
