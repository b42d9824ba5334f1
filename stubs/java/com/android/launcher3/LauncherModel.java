// Stand-in for Launcher3's LauncherModel (com.android.launcher3): loads the launchable apps.
package com.android.launcher3;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.ModelDelegate;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LooperExecutor;

import java.util.ArrayList;
import java.util.List;

public class LauncherModel {

    private static final LooperExecutor MODEL_EXECUTOR =
            new LooperExecutor(Executors.createAndStartNewLooper("launcher-loader"));

    private final Context mContext;
    private final IconCache mIconCache;
    private final ArrayList<Callbacks> mCallbacks = new ArrayList<>();
    private final ArrayList<AppInfo> mAllApps = new ArrayList<>();
    private volatile boolean mStopped;
    private int mLoadId;

    LauncherModel(Context context, IconCache iconCache) {
        mContext = context;
        mIconCache = iconCache;
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (launcherApps != null) {
            launcherApps.registerCallback(new PackageCallback());
        }
    }

    private class PackageCallback extends LauncherApps.Callback {
        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            onPackagesChanged(packageName);
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            onPackagesChanged(packageName);
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            onPackagesChanged(packageName);
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
            onPackagesChanged(packageNames);
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
            onPackagesChanged(packageNames);
        }
    }

    private void onPackagesChanged(String... packages) {
        mIconCache.clear();
        mChangedPackages = packages;
        startLoader();
    }

    private String[] mChangedPackages = new String[0];

    public void addCallbacks(Callbacks callbacks) {
        if (!mCallbacks.contains(callbacks)) mCallbacks.add(callbacks);
    }

    public void removeCallbacks(Callbacks callbacks) {
        mCallbacks.remove(callbacks);
    }

    public boolean hasCallbacks() {
        return !mCallbacks.isEmpty();
    }

    public List<AppInfo> getAllApps() {
        return new ArrayList<>(mAllApps);
    }

    public void forceStopLoader() {
        mStopped = true;
        mLoadId++;
    }

    public void forceReload() {
        mIconCache.clear();
        startLoader();
    }

    public void startLoader() {
        mStopped = false;
        final int loadId = ++mLoadId;
        ModelDelegate.modelLoaded = false;
        MODEL_EXECUTOR.post(() -> {
            List<AppInfo> apps = loadAllApps();
            if (mStopped) return;
            Executors.MAIN_EXECUTOR.post(() -> {
                if (loadId != mLoadId) return;
                mAllApps.clear();
                mAllApps.addAll(apps);
                ModelDelegate.modelLoaded = true;
                String[] changed = mChangedPackages;
                mChangedPackages = new String[0];
                for (Callbacks cb : new ArrayList<>(mCallbacks)) {
                    cb.bindAllApplications(apps, changed);
                }
            });
        });
    }

    public List<AppInfo> loadAllApps() {
        ArrayList<AppInfo> apps = new ArrayList<>();
        LauncherApps launcherApps = mContext.getSystemService(LauncherApps.class);
        UserManager um = mContext.getSystemService(UserManager.class);
        List<UserHandle> users = um == null ? null : um.getUserProfiles();
        if (users == null || users.isEmpty()) {
            users = new ArrayList<>();
            users.add(Process.myUserHandle());
        }
        for (UserHandle user : users) {
            List<LauncherActivityInfo> infos = launcherApps.getActivityList(null, user);
            if (infos == null) continue;
            for (LauncherActivityInfo info : infos) {
                if (mStopped) return apps;
                AppInfo app = new AppInfo(info, user);
                app.icon = mIconCache.getIcon(info, user);
                apps.add(app);
            }
        }
        return apps;
    }

    public interface Callbacks {
        void bindAllApplications(List<AppInfo> apps, String[] changedPackages);
    }
}
