// Stand-in for Launcher3's LauncherAppState (com.android.launcher3).
package com.android.launcher3;

import android.content.Context;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.icons.IconProvider;
import com.android.launcher3.util.ResourceBasedOverride;

public class LauncherAppState {

    private static LauncherAppState sInstance;

    private final Context mContext;
    private final InvariantDeviceProfile mInvariantDeviceProfile;
    private IconProvider mIconProvider;
    private IconCache mIconCache;
    private LauncherModel mModel;

    /**
     * Builds the instance on the calling thread under a class lock, whereas Launcher3 creates it
     * through a main-thread initialized object, so there construction runs on the main thread.
     */
    public static synchronized LauncherAppState getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherAppState(context.getApplicationContext());
            sInstance.init();
        }
        return sInstance;
    }

    public static LauncherAppState getInstanceNoCreate() {
        return sInstance;
    }

    public static InvariantDeviceProfile getIDP(Context context) {
        return getInstance(context).getInvariantDeviceProfile();
    }

    private LauncherAppState(Context context) {
        mContext = context;
        mInvariantDeviceProfile = new InvariantDeviceProfile(context);
    }

    private void init() {
        Context context = mContext;
        mIconProvider = createIconProvider(context);
        mIconCache = new IconCache(context, mIconProvider);
        mModel = new LauncherModel(context, mIconCache);
    }

    private static IconProvider createIconProvider(Context context) {
        return ResourceBasedOverride.Overrides.getObject(IconProvider.class, context, R.string.icon_provider_class);
    }

    public Context getContext() {
        return mContext;
    }

    public InvariantDeviceProfile getInvariantDeviceProfile() {
        return mInvariantDeviceProfile;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public IconProvider getIconProvider() {
        return mIconProvider;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public void clearIcons() {
        mIconCache.clear();
    }

    public void close() {
        mModel.forceStopLoader();
        synchronized (LauncherAppState.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
