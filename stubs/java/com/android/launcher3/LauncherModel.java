// Stand-in for Launcher3's LauncherModel (com.android.launcher3): loads the launchable apps.
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.os.UserHandle;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.ModelDelegate;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LooperExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LauncherModel {

    private static final LooperExecutor MODEL_EXECUTOR =
            new LooperExecutor(Executors.createAndStartNewLooper("launcher-loader"));

    private static final String KEY_FOLDERS = "workspace_folders";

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
            launcherApps.registerCallback(new PackageCallback(), Executors.MAIN_EXECUTOR.getHandler());
        }
    }

    /**
     * Every callback ignores the user handle and the replacing flag, so any change triggers a full
     * reload, where Launcher3 updates only the affected packages of that user.
     */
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

    public Callbacks[] getCallbacks() {
        return mCallbacks.toArray(new Callbacks[0]);
    }

    /**
     * Keeps folders as a JSON array in shared preferences, replacing any folder with the same
     * title, whereas Launcher3 keeps folders as workspace items in its database.
     */
    public void addFolder(String title, List<ComponentKey> items) {
        SharedPreferences prefs = LauncherPrefs.getPrefs(mContext);
        JSONArray folders = readFolders(prefs);
        JSONArray result = new JSONArray();
        for (int i = 0; i < folders.length(); i++) {
            JSONObject folder = folders.optJSONObject(i);
            if (folder != null && !title.equals(folder.optString("title"))) result.put(folder);
        }
        JSONArray keys = new JSONArray();
        for (ComponentKey key : items) keys.put(key.toString());
        try {
            result.put(new JSONObject().put("title", title).put("items", keys));
        } catch (JSONException ignored) {
        }
        prefs.edit().putString(KEY_FOLDERS, result.toString()).apply();
        Executors.MAIN_EXECUTOR.post(() -> {
            if (mAllApps.isEmpty()) return;
            List<AppInfo> apps = getAllApps();
            for (Callbacks cb : new ArrayList<>(mCallbacks)) {
                cb.bindAllApplications(apps, new String[0]);
            }
        });
    }

    public void addToFolder(String title, ComponentKey item) {
        for (FolderData folder : getFolders()) {
            if (folder.title.equals(title)) {
                if (!folder.items.contains(item)) folder.items.add(item);
                addFolder(title, folder.items);
                return;
            }
        }
    }

    public List<FolderData> getFolders() {
        ArrayList<FolderData> list = new ArrayList<>();
        JSONArray folders = readFolders(LauncherPrefs.getPrefs(mContext));
        for (int i = 0; i < folders.length(); i++) {
            JSONObject folder = folders.optJSONObject(i);
            if (folder == null) continue;
            FolderData data = new FolderData(folder.optString("title"));
            JSONArray keys = folder.optJSONArray("items");
            for (int j = 0; keys != null && j < keys.length(); j++) {
                ComponentKey key = ComponentKey.fromString(keys.optString(j), mContext);
                if (key != null) data.items.add(key);
            }
            list.add(data);
        }
        return list;
    }

    private static JSONArray readFolders(SharedPreferences prefs) {
        try {
            return new JSONArray(prefs.getString(KEY_FOLDERS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static class FolderData {
        public final String title;
        public final ArrayList<ComponentKey> items = new ArrayList<>();

        FolderData(String title) {
            this.title = title;
        }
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

    /**
     * Lists launcher activities of the calling user only, through PackageManager, whereas
     * Launcher3's loader queries LauncherApps for each profile and also loads the workspace,
     * shortcuts and widgets.
     */
    public List<AppInfo> loadAllApps() {
        ArrayList<AppInfo> apps = new ArrayList<>();
        PackageManager pm = mContext.getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(launchIntent, 0);
        UserHandle user = Process.myUserHandle();
        for (ResolveInfo ri : infos) {
            if (mStopped) return apps;
            ActivityInfo ai = ri.activityInfo;
            if (ai == null || !ai.enabled || (ai.applicationInfo != null && !ai.applicationInfo.enabled)) continue;
            ComponentName cn = new ComponentName(ai.packageName, ai.name);
            AppInfo app = new AppInfo(cn, ri.loadLabel(pm), user, AppInfo.makeLaunchIntent(cn));
            app.icon = mIconCache.getIcon(ai, user);
            apps.add(app);
        }
        return apps;
    }

    /**
     * Declares only the all-apps bind, while Launcher3's Callbacks has many bind methods and a
     * bindAllApplications with other arguments.
     */
    public interface Callbacks {
        void bindAllApplications(List<AppInfo> apps, String[] changedPackages);
    }
}
