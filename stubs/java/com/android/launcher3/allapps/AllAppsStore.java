// Stand-in for Launcher3's AllAppsStore (com.android.launcher3.allapps): the drawer's app list.
package com.android.launcher3.allapps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.AppFilter;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.PackageUserKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Keeps apps in an insertion-ordered map and notifies listeners after each change, whereas
 * Launcher3's store keeps a sorted app array and can defer updates.
 */
public class AllAppsStore {

    private final LinkedHashMap<ComponentKey, AppInfo> mComponentToAppMap = new LinkedHashMap<>();
    private final List<OnUpdateListener> mUpdateListeners = new CopyOnWriteArrayList<>();
    private final ArrayList<ViewGroup> mIconContainers = new ArrayList<>();
    private final AppFilter mAppFilter;

    public AllAppsStore(Context context) {
        mAppFilter = AppFilter.newInstance(context);
    }

    public List<AppInfo> getAllApps() {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (AppInfo app : mComponentToAppMap.values()) {
            if (mAppFilter.shouldShowApp(app.componentName, app.user)) apps.add(app);
        }
        return apps;
    }

    public List<AppInfo> getSearchApps() {
        return new ArrayList<>(mComponentToAppMap.values());
    }

    public AppInfo getApp(ComponentKey key) {
        return mComponentToAppMap.get(key);
    }

    public void setApps(List<AppInfo> apps) {
        mComponentToAppMap.clear();
        for (AppInfo app : apps) {
            mComponentToAppMap.put(app.getComponentKey(), app);
        }
        notifyUpdate();
    }

    public void addOrUpdateApps(List<AppInfo> apps) {
        for (AppInfo app : apps) {
            mComponentToAppMap.put(app.getComponentKey(), app);
        }
        notifyUpdate();
    }

    public void removeApps(List<AppInfo> apps) {
        for (AppInfo app : apps) {
            mComponentToAppMap.remove(app.getComponentKey());
        }
        notifyUpdate();
    }

    private void notifyUpdate() {
        for (OnUpdateListener listener : mUpdateListeners) {
            listener.onAppsUpdated();
        }
    }

    public void addUpdateListener(OnUpdateListener listener) {
        mUpdateListeners.add(listener);
    }

    public void removeUpdateListener(OnUpdateListener listener) {
        mUpdateListeners.remove(listener);
    }

    public void registerIconContainer(ViewGroup container) {
        if (container != null && !mIconContainers.contains(container)) {
            mIconContainers.add(container);
        }
    }

    public void unregisterIconContainer(ViewGroup container) {
        mIconContainers.remove(container);
    }

    public void updateNotificationDots(Predicate<PackageUserKey> updatedDots) {
        PackageUserKey key = new PackageUserKey(null, null);
        for (ViewGroup container : mIconContainers) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (!(child instanceof BubbleTextView) || !(child.getTag() instanceof ItemInfo)) continue;
                ItemInfo info = (ItemInfo) child.getTag();
                if (key.updateFromItemInfo(info) && updatedDots.test(key)) {
                    ((BubbleTextView) child).applyDotState(info, true);
                }
            }
        }
    }

    public interface OnUpdateListener {
        void onAppsUpdated();
    }
}
