// Stand-in for Launcher3's AppFilter (com.android.launcher3).
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;

import com.android.launcher3.util.ResourceBasedOverride;

public class AppFilter {

    protected final Context mContext;

    public AppFilter(Context context) {
        mContext = context;
    }

    public static AppFilter newInstance(Context context) {
        return ResourceBasedOverride.Overrides.getObject(AppFilter.class, context, R.string.app_filter_class);
    }

    public boolean shouldShowApp(ComponentName app, UserHandle user) {
        return true;
    }
}
