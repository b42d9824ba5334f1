/*
 * Filters launcher apps by two string sets of flattened ComponentKeys kept in launcher prefs: a
 * hidden-apps set and a search-exclusion set. shouldShowApp also hides installed theme packages
 * reported by ThemeUtils. Each static setter copies a set, edits the copy and writes it back with
 * apply. Version upgrade routines keep a "version" and "update_needed" entry in the "app_version"
 * prefs. Some delete old prefs files and databases; others report the version and change topic
 * subscriptions through DyApiService. Both isNewUpdate and isUpdateV2 write the same "version"
 * key, so whichever runs first on a new version consumes the change for the other.
 */
package com.welrovan.smart.androidx;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.UserHandle;
import android.util.Log;

import com.android.launcher3.AppFilter;
import com.android.launcher3.LauncherPrefs;
import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.android.beta.dytheme.api.DyApiService;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.weather.WeatherActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CMMAppFilter extends AppFilter {

    /**
     * Prefs key of the hidden-app set; every entry is a ComponentKey.toString() value.
     */
    public static final String HIDE_APPS_PREF = "all_apps_hide";
    /**
     * Prefs key of the separate search-exclusion set, used when search is not tied to the hidden
     * set.
     */
    public static final String EXCLUDED_SEARCH_APPS_PREF = "exclude_search_apps";
    private final Context mContext;

    public CMMAppFilter(Context context) {
        super(context);
        mContext = context;
        // Refreshes the ThemeUtils singleton before shouldShowApp consults isInstalledTheme.
        ThemeUtils.get().update(mContext);
    }

    /**
     * Drops every entry in both sets whose package and user match the removed package. Entries
     * that fail to parse are kept, and each set is written only if it changed.
     */
    public static void onPackageRemoved(Context context, String packageName, UserHandle user) throws Exception {
        boolean changed = false;
        Set<String> hiden = getHiddenApps(context);
        // Iterator.remove is needed here, because removing from the set during a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<String> iterator = hiden.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ComponentKey comp = ComponentKey.fromString(key, context);
            if (comp != null && comp.componentName.getPackageName().equals(packageName)
                    && comp.user.equals(user)) {
                changed = true;
                iterator.remove();
            }
        }

        if (changed) {
            setHiddenApps(context, hiden);
        }

        boolean changedsearch = false;
        Set<String> hidensearch = getHiddenAppsSearch(context);
        Iterator<String> iteratorsearch = hidensearch.iterator();
        while (iteratorsearch.hasNext()) {
            String key = iteratorsearch.next();
            ComponentKey comp = ComponentKey.fromString(key, context);
            if (comp != null && comp.componentName.getPackageName().equals(packageName)
                    && comp.user.equals(user)) {
                changedsearch = true;
                iteratorsearch.remove();
            }
        }

        if (changedsearch) {
            setHiddenAppsSearch(context, hidensearch);
        }
    }

    @Override
    public boolean shouldShowApp(ComponentName app, UserHandle user) {
        // The base filter's verdict wins first; only apps it allows are checked against the hidden
        // set and installed themes.
        if (!super.shouldShowApp(app, user))
            return false;

        return !isHiddenAppNoTheme(mContext, new ComponentKey(app, user));
    }


    /**
     * Empties only the hidden set; the search set is reset separately by resetAppFilterSearch.
     */
    public static void resetAppFilter(Context context) {
        SharedPreferences.Editor edit = LauncherPrefs.getPrefs(context).edit();
        edit.putStringSet(HIDE_APPS_PREF, new HashSet<String>());
        edit.apply();
    }

    public static void hideComponent(Context context, ComponentKey comp, boolean isHidden) {
        setComponentNameState(context, comp, isHidden);
    }

    /**
     * Reports the installed versionCode again while the flag set by isNewUpdate is pending and
     * DyApiService has no update in progress. Failures are swallowed.
     */
    public static void invalidateAppVersion(Context context) {
        boolean updateneed = context.getSharedPreferences("app_version", Context.MODE_PRIVATE).getBoolean("update_needed", false);
        if (updateneed && !DyApiService.INSTANCE.isAppUpdateInProgress()) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                DyApiService.INSTANCE.updateAppVersion(context.getApplicationContext(), packageInfo.versionCode);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Returns true only when the installed versionCode exceeds the stored one. It then stores the
     * new code with update_needed through commit, runs the v54 cleanup for a previous version
     * between 27 and 53, reports the version, and moves the topic subscription, e.g. from
     * version_53 to version_60. With no newer version and a pending flag, it only re-reports and
     * resubscribes. Any exception yields false.
     */
    public static boolean isNewUpdate(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            SharedPreferences pref = context.getSharedPreferences("app_version", Context.MODE_PRIVATE);
            // With nothing stored, the previous version counts as 53. A first run at versionCode
            // 60 therefore passes both checks below and runs updateTov54 and resetDb.
            int current = pref.getInt("version", 53 /*default version*/);

            if (versionCode > current) {
                // save new version
                boolean needUpdate = pref
                        .edit()
                        .putInt("version", versionCode)
                        .putBoolean("update_needed", true)
                        .commit();
                Log.e("UPDATE", "NEW UPDATE " + versionCode + " :" + needUpdate);
                // only update to v54 if it version prev >= 27
                if (current <= 53 && current >= 27) {
                    updateTov54(context);
                    DyApiService.INSTANCE.resetDb(context);
                }

                DyApiService.INSTANCE.updateAppVersion(context.getApplicationContext(), versionCode);
                DyApiService.INSTANCE.subscribeFirebase("version_" + versionCode);
                DyApiService.INSTANCE.unsubscribe("version_" + current);
                return true;
            } else if (pref.getBoolean("update_needed", false)) {
                // report the version to the backend
                DyApiService.INSTANCE.updateAppVersion(context.getApplicationContext(), versionCode);
                DyApiService.INSTANCE.subscribeFirebase("version_" + versionCode);
            }

        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Default 0 means a fresh install never returns true; only a stored version from 1 to 26 does.
     * The newer code is stored whether or not that range matches.
     */
    private static boolean isUpdateV2(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            SharedPreferences pref = context.getSharedPreferences("app_version", Context.MODE_PRIVATE);
            int current = pref.getInt("version", 0);
            if (versionCode > current) {
                pref.edit().putInt("version", versionCode).apply();
                if (current < 27 && current > 0) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Only after isUpdateV2 reports an upgrade from a version below 27, it clears and deletes the
     * listed prefs files and deletes the listed databases. All errors are swallowed.
     */
    public static void checkClearPrevPref(Context context) {
        if (isUpdateV2(context)) {
            try {
                // remove some files
                File dataDir = null;
                // getDataDir needs API 24. Older versions derive the data dir as the parent of the
                // databases folder, and only if that database file exists. Otherwise the prefs
                // step is skipped, but database deletion still runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dataDir = context.getDataDir();
                } else {
                    File databaseRoot = context.getDatabasePath("cmb_launcher.db");
                    if (databaseRoot.exists()) {
                        try {
                            dataDir = databaseRoot.getParentFile().getParentFile();
                        } catch (Exception ignored) {
                        }
                    }
                }
                if (dataDir != null) {
                    String[] files = {
                            "app", "_pref_screenlock", "_search_settings", "_pref_screenlock", "_clean_pref",
                            "_theme_rate", "AppGameConfig", "gdpr", "_theme", "config", "_weather",
                            "smart_folder", "com.hdeva.launcher.custom.app.name", "_calendar", "update_",
                            "_changes", "WallpaperCropActivity", "com.hdeva.launcher.custom.icon",
                            "com.android.launcher3.device.prefs",
                            "com.android.launcher3.managedusers.prefs",
                            "launcher.preferences", "_permission"

                    };
                    for (String fileName : files) {
                        File prefFile = new File(dataDir, "shared_prefs/" + fileName + ".xml");
                        Log.e("FILE", fileName + " => " + prefFile.exists() + " => " + prefFile.getAbsolutePath());
                        if (prefFile.exists()) {
                            // Clearing through SharedPreferences before deleting the file empties
                            // the in-memory copy as well as removing it from disk.
                            context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
                            prefFile.delete();
                        }
                    }
                }
                String[] databases = {"launcher.db", "widgetpreviews.db", "saved_wallpaper_images.db", "app_icons.db"};
                // Each database has its own try, so one failure does not stop the remaining
                // deletions.
                for (String database : databases) {
                    try {
                        File dbFile = context.getDatabasePath(database);
                        if (dbFile.exists()) {
                            if (dbFile.delete())
                                Log.d("DBFIle", database + ": found and deleted");
                            else
                                Log.d("DBFIle", database + ": found but can't delete");
                        } else
                            Log.d("DBFIle", database + ": not found");
                    } catch (Exception e) {
                        Log.e("DBFIle", "Error while deleting database " + database, e);
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Uses the same data-dir lookup as checkClearPrevPref, then clears four prefs files and
     * deletes one database. All errors are swallowed.
     */
    private static void updateTov54(Context context) {
        try {
            // remove some files
            File dataDir = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dataDir = context.getDataDir();
            }else {
                File databaseRoot = context.getDatabasePath("cmb_launcher.db");
                if (databaseRoot.exists()) {
                    try {
                        dataDir = databaseRoot.getParentFile().getParentFile();
                    } catch (Exception ignored) {
                    }
                }
            }

            if (dataDir != null) {
                String[] files = {"dyTheme", "DyViewed", "DyLiked", "dyWishlist"};
                for (String fileName : files) {
                    File prefFile = new File(dataDir, "shared_prefs/" + fileName + ".xml");
                    Log.e("FILE", fileName + " => " + prefFile.exists() + " => " + prefFile.getAbsolutePath());
                    if (prefFile.exists()) {
                        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
                        prefFile.delete();
                    }
                }
            }
            try {
                String database = "dy_themes.db";
                File dbFile = context.getDatabasePath(database);
                if (dbFile.exists()) {
                    if (dbFile.delete())
                        Log.d("DBFIle", database + ": found and deleted");
                    else
                        Log.d("DBFIle", database + ": found but can't delete");
                } else
                    Log.d("DBFIle", database + ": not found");
            } catch (Exception e) {
                Log.e("DBFIle", "Error while deleting database dy_themes", e);
            }
        } catch (Exception ignore) {}

    }

    /**
     * Moves the hidden list from AppSettings and the search-excluded list from SearchSettings into
     * the two prefs sets. Each key is normalised through ComponentKey, unparsable keys are
     * dropped, and the old lists are emptied. Each new set replaces the stored one rather than
     * merging with it, and an exception after the first set leaves that set already written.
     */
    public static void migratePreferences(Context context) {
        try {
            ArrayList<String> list = AppSettings.get(context).getHiddenAppsList();
            Set<String> set = new HashSet<>();
            for (String key : list) {
                ComponentKey comp = ComponentKey.fromString(key, context);
                if (comp != null) set.add(comp.toString());
            }
            setHiddenApps(context, set);
            AppSettings.get(context).setHiddenAppsList(new ArrayList<>());
            ArrayList<String> listx = SearchSettings.get(context).excludeAppInSearch();
            Set<String> setx = new HashSet<>();
            for (String key : listx) {
                ComponentKey comp = ComponentKey.fromString(key, context);
                if (comp != null) setx.add(comp.toString());
            }
            setHiddenAppsSearch(context, setx);
            SearchSettings.get(context).excludeAppInSearch(new ArrayList<>());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on a copy, since getHiddenApps returns a new set. Removing and then re-adding makes
     * repeated calls with the same arguments idempotent.
     */
    static void setComponentNameState(Context context, ComponentKey key, boolean isHidden) {
        String flat = key.toString();
        Set<String> set = getHiddenApps(context);
        while (set.contains(flat))
            set.remove(flat);
        if (isHidden) {
            set.add(flat);
        }
        setHiddenApps(context, set);
    }

    public static boolean isHiddenAppNoTheme(Context context, ComponentKey comp) {
        // Installed theme packages count as hidden even when absent from the set, so the launcher
        // never shows them.
        return getHiddenApps(context).contains(comp.toString()) || ThemeUtils.get().isInstalledTheme(comp.componentName.getPackageName());
    }

    public static boolean isHiddenApp(Context context, ComponentKey comp) {
        return getHiddenApps(context).contains(comp.toString());
    }

    /**
     * Returns a mutable copy, because SharedPreferences does not support editing the set returned
     * by getStringSet in place.
     */
    private static Set<String> getHiddenApps(Context context) {
        return new HashSet<>(LauncherPrefs.getPrefs(context).getStringSet(HIDE_APPS_PREF, new HashSet<String>()));
    }

    /**
     * apply updates the in-memory prefs at once and writes to disk asynchronously.
     */
    private static void setHiddenApps(Context context, Set<String> value) {
        SharedPreferences.Editor edit = LauncherPrefs.getPrefs(context).edit();
        edit.putStringSet(HIDE_APPS_PREF, value);
        edit.apply();
    }

    /**
     * When hideHiddenAppInSearch is on, search visibility follows the main hidden set. Toggling
     * here then edits that set, which also hides or shows the app in the launcher; otherwise it
     * edits the search-only set.
     */
    public static void hideComponentSearch(Context context, ComponentKey comp, boolean isHidden) {
        AppSettings settings = AppSettings.get(context);
        if (settings.hideHiddenAppInSearch()) {
            setComponentNameState(context, comp, isHidden);
        } else {
            setComponentNameStateSearch(context, comp, isHidden);
        }
    }

    private static void setComponentNameStateSearch(Context context, ComponentKey key, boolean isHidden) {
        String flat = key.toString();
        Set<String> set = getHiddenAppsSearch(context);
        while (set.contains(flat))
            set.remove(flat);
        if (isHidden) {
            set.add(flat);
        }
        setHiddenAppsSearch(context, set);
    }

    /**
     * This package's own component whose class name contains ".Launcher" is always excluded; any
     * other app is checked against the set chosen by the setting.
     */
    public static boolean isExcludedSearch(Context context, ComponentKey comp) {
        if (comp.componentName.getPackageName().equals("com.welrovan.smart.android.beta") && comp.componentName.getClassName().contains(".Launcher"))
            return true;
        AppSettings settings = AppSettings.get(context);
        if (settings.hideHiddenAppInSearch()) {
            return isHiddenApp(context, comp);
        }
        return isExcludedSearchApp(context, comp);
    }

    public static boolean isExcludedSearchApp(Context context, ComponentKey comp) {
        return getHiddenAppsSearch(context).contains(comp.toString());
    }

    private static Set<String> getHiddenAppsSearch(Context context) {
        return new HashSet<>(LauncherPrefs.getPrefs(context).getStringSet(EXCLUDED_SEARCH_APPS_PREF, new HashSet<String>()));
    }

    private static void setHiddenAppsSearch(Context context, Set<String> value) {
        SharedPreferences.Editor edit = LauncherPrefs.getPrefs(context).edit();
        edit.putStringSet(EXCLUDED_SEARCH_APPS_PREF, value);
        edit.apply();
    }

    public static void resetAppFilterSearch(Context context) {
        SharedPreferences.Editor edit = LauncherPrefs.getPrefs(context).edit();
        edit.putStringSet(EXCLUDED_SEARCH_APPS_PREF, new HashSet<String>());
        edit.apply();
    }

    /**
     * Forwards to the activity's checkSelfPermission and returns its grant result.
     */
    public static /* synthetic */ int checkPermission(WeatherActivity weatherActivity, String str) {
        return weatherActivity.checkSelfPermission(str);
    }

    /**
     * Forwards to the activity's shouldShowRequestPermissionRationale.
     */
    public static /* synthetic */ boolean shouldShowPermissionRationale(WeatherActivity weatherActivity, String str) {
        return weatherActivity.shouldShowRequestPermissionRationale(str);
    }
}
