/*
 * Keeps a shared singleton map of installed theme packages and their last-update times, picks
 * which theme to apply next, and exchanges small JSON records with files in a .cmm_launcher
 * directory. update rebuilds the map from two PackageManager queries under the lock, and
 * getQueuePackage uses it as a fallback after the queue file. readResponse and writeResponse share
 * the localJSONTemp field, so the theme-sources text is read from disk only until it is first
 * cached. The static helpers register receivers by API level, build share, market and uninstall
 * intents, and send APPLY intents to the launcher package.
 */
package com.welrovan.smart.android.beta.theme.utils;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.beta.snakegame.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeUtils {

    public static final String THEME_INTENT_PACKGE_CHANGED = "com.welrovan.smart.android.intent.action.PACKGE_CHANGED";
    public static final String THEME_ACTION_CHANGE_REQUEST_ = ".intent.action.THEME_CHANGE";
    public static final String ACTION_THEME_WALLPAPER_CHANGED = "com.welrovan.smart.android.beta.action.ACTION_THEME_WALLPAPER_CHANGED";
    public static final String THEME_ACTION_VIEW = "com.welrovan.smart.android.intent.action.VIEW_THEME";
    public static final String THEME_ACTION_VIEW_INTENT = ".intent.action.VIEW_THEME";
    public static final String THEME_ACTION_APPLY = "com.welrovan.smart.android.intent.action.APPLY_THEME";
    public static final String LAUNCHER_PACKAGE = "com.welrovan.smart.android.beta";
    public static final String LAUNCHER_PACKAGE_ = "com.welrovan.smart.android.beta";
    public static final String CMM_SCHEME = "cmm_theme_resource";
    public static boolean isDark = false;
    public static final String ACTION_THEME_CHANGE_NEEDRESTART = LAUNCHER_PACKAGE_ + ".action.THEME_LOADED_NEED_RESTART";
    /**
     * From API 33 a receiver must declare whether it is exported: system true lets other apps
     * deliver to it, false keeps it app-only. Older levels use the plain two-argument form, which
     * takes no flag.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean system) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, system ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Same API split as the method above, but it also takes a sender permission and a Handler on
     * whose thread onReceive runs.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean system, String permission, Handler handler) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, permission, handler, system ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, permission, handler);
        }
    }

    /**
     * The one shared instance that get() returns, so the package map and the cached JSON text are
     * common to every caller.
     */
    static ThemeUtils _instance = new ThemeUtils();
    /**
     * Guards packages in the methods that synchronize on it.
     */
    static final Object lock = new Object();
    /**
     * Maps a theme package name to its PackageInfo.lastUpdateTime in milliseconds. It is filled by
     * update and addNewPackage.
     */
    private final HashMap<String, Long> packages = new HashMap<>();
    /**
     * Holds the last theme-sources JSON text that was read or written. Once it is set,
     * readResponse parses it instead of opening the file.
     */
    private String localJSONTemp = null;

    public static ThemeUtils get() {
        return _instance;
    }

    /**
     * Copies the keys under the lock, so the caller gets a snapshot it can iterate while update
     * rebuilds the map.
     */
    public List<String> getAllPackages() {
        synchronized (lock) {
            return new ArrayList(packages.keySet());
        }
    }

    public boolean isInstalledTheme(String packag) {
        return packages.containsKey(packag);
    }

    public HashMap<String, Long> getAll() {
        synchronized (lock) {
            return packages;
        }
    }

    /**
     * True only when the launcher package is installed and its application is enabled. Any lookup
     * failure, such as NameNotFoundException, gives false.
     */
    public boolean isLauncherInstalled(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(LAUNCHER_PACKAGE, PackageManager.GET_META_DATA);
            return pi != null && pi.applicationInfo != null && pi.applicationInfo.enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An unknown package gets the current time, so checks against a recent cut-off treat it as
     * just updated.
     */
    public long getTime(String packag) {
        synchronized (lock) {
            if (packages.containsKey(packag))
                return packages.get(packag);

            return System.currentTimeMillis();
        }
    }

    /**
     * Adds one package without a full rescan. It does nothing if the package is already present,
     * and keeps the package only when LocalThemeManager.isPackageCMMTheme accepts it. If its
     * PackageInfo cannot be read, the package is not added.
     */
    public void addNewPackage(Context context, String packag) {
        if (packages.containsKey(packag))
            return;
        boolean isTheme = false;
        if (LocalThemeManager.isPackageCMMTheme(context, packag)) {
            isTheme = true;
        }
        if (isTheme) {
            try {
                long time = context.getPackageManager().getPackageInfo(packag, 0).lastUpdateTime;
                packages.put(packag, time);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Rebuilds the map from scratch while holding the lock, in two passes. The first pass takes
     * every activity that answers THEME_ACTION_APPLY in the default category. The second takes
     * launcher-visible apps that the first pass missed, and only when isPackageCMMTheme accepts
     * them. Both passes skip the launcher's own package.
     */
    public void update(Context context) {
        synchronized (lock) {
            // Clearing first makes uninstalled themes drop out instead of lingering.
            packages.clear();
            String pack = "";
            long time = 0;
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent mainIntent = new Intent(THEME_ACTION_APPLY);
                mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
                List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_SIGNATURES);

                if (!pkgAppsList.isEmpty()) {
                    for (ResolveInfo info : pkgAppsList) {
                        // The launcher can answer the apply action itself, so it is skipped and
                        // never listed as a theme.
                        if (info.activityInfo.packageName.equals(LAUNCHER_PACKAGE)) {
                            continue;
                        }

                        pack = info.activityInfo.packageName;
                        try {
                            time = packageManager.getPackageInfo(pack, 0).lastUpdateTime;
                        } catch (PackageManager.NameNotFoundException e) {
                            continue;
                        }
                        packages.put(pack, time);
                    }
                }
            } catch (Exception e) {

            }

            try {
                PackageManager packageManager = context.getPackageManager();
                Intent main2Intent = new Intent(Intent.ACTION_MAIN);
                main2Intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(main2Intent, PackageManager.GET_SIGNATURES);
                if (!pkgAppsList.isEmpty()) {
                    for (ResolveInfo info : pkgAppsList) {
                        String pkg = info.activityInfo.packageName;
                        if (pkg.equals(LAUNCHER_PACKAGE)
                                || packages.containsKey(pkg))
                            continue;

                        boolean isTheme = false;
                        if (LocalThemeManager.isPackageCMMTheme(context, pkg)) {
                            isTheme = true;
                        }

                        if (isTheme) {
                            pack = pkg;
                            try {
                                time = packageManager.getPackageInfo(pack, 0).lastUpdateTime;
                            } catch (PackageManager.NameNotFoundException e) {
                                continue;
                            }
                            packages.put(pack, time);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    public boolean isInstalled(String packag) {
        return packages.keySet().contains(packag);
    }

    /**
     * The queue file's entry wins. Otherwise the map is used, filled by update if it is empty, and
     * the most recently updated package from the last 15 minutes is chosen. Example: now is 10:00,
     * so the cut-off is 9:45; A at 9:50, B at 9:55 and C at 9:30 give B. Gives null if no package
     * qualifies.
     */
    public String getQueuePackage(Context context) {
        String queue = getQueuePackageCompat(context);
        if (queue != null)
            return queue;

        if (packages.isEmpty())
            update(context);

        if (packages.isEmpty())
            return null;

        String pack = null;
        long time = 0;
        // 15 * 60 * 1000 = 900000 ms before now.
        long now = System.currentTimeMillis() - 15 * 60 * 1000; // 15Minutes
        for (Map.Entry<String, Long> i : packages.entrySet()) {
            // time starts at 0, so the first entry inside the window always takes the lead. The
            // strict < keeps whichever tied entry the HashMap visits first.
            if (i.getValue() >= now && time < i.getValue()) {
                // addNewPackage does not filter the launcher package, so it is excluded here too.
                if (i.getKey().equals(LAUNCHER_PACKAGE))
                    continue;

                time = i.getValue();
                pack = i.getKey();
            }
        }

        return pack;
    }

    /**
     * Works only below API 30 and only with read permission: it returns the queue_package field of
     * the external JSON file. It gives null on other levels, without permission, or when the file
     * is missing. Empty files, read errors and a missing key also give null, since getString's
     * JSONException is caught.
     */
    public String getQueuePackageCompat(Context context) {
        if (Build.VERSION.SDK_INT < 30) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                File jsonFile = getExternalFile(context);
                if (jsonFile.exists()) {
                    String responseStr = "";

                    try {
                        responseStr = readFromFile(jsonFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        // responseStr stays empty when reading failed, so parsing is skipped.
                        if (!responseStr.isEmpty()) {
                            JSONObject jsonObject = new JSONObject(responseStr);
                            return jsonObject.getString("queue_package");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Asks the launcher's theme content provider for the current theme and returns the first
     * column of its first row. Gives null when the launcher is missing or disabled, when the
     * provider returns no row, or on any exception.
     */
    public String getThemePackage(Context context) {
        try {
            if (!isLauncherInstalled(context))
                return null;

            Uri lCallingUri = Uri.parse("content://" + LAUNCHER_PACKAGE + ".theme.provider/theme");
            ContentResolver resolver = context.getContentResolver();
            ContentProviderClient cr = resolver.acquireContentProviderClient(lCallingUri);
            Cursor cus = null;
            try {
                cus = cr.query(lCallingUri, null, (String) null, (String[]) null, (String) null);
                if (cus != null && !cus.isAfterLast() && cus.moveToFirst()) {
                    return cus.getString(0);
                }
            } finally {
                if (cus != null)
                    cus.close();
                if (cr != null)
                    cr.release();
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Stores packag as queue_package in the file that getQueuePackageCompat reads, keeping any
     * other keys already there. It does nothing from API 30 or without write permission.
     */
    public void addToQueueData(Context context, String packag) {
        if (Build.VERSION.SDK_INT < 30) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                File jsonFile = getExternalFile(context);
                String responseStr = "";

                if (jsonFile.exists()) {
                    try {
                        responseStr = readFromFile(jsonFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    JSONObject jsonObject = new JSONObject();

                    if (!responseStr.isEmpty())
                        jsonObject = new JSONObject(responseStr);

                    jsonObject.put("queue_package", packag);
                    // toString(1) indents each nesting level by one space.
                    writeToFile(jsonFile, jsonObject.toString(1));
                } catch (JSONException e) { }
            }

        }
    }

    /**
     * Below API 30 the directory is on shared external storage; from 30 on it is in the app cache.
     * The directory is created if missing, and the file inside it is named .theme.
     */
    private File getExternalFile(Context context) {
        File jsonDir;
        if (Build.VERSION.SDK_INT < 30) {
            jsonDir = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");
        } else {
            jsonDir = new File(context.getCacheDir(), "/.cmm_launcher");
        }

        if (!jsonDir.exists())
            jsonDir.mkdirs();

        return new File(jsonDir, ".theme");
    }

    /**
     * Returns the cached text parsed when there is one. Otherwise it reads .theme_sources: on API
     * 29 or lower it uses external storage only with read permission, else the app cache. Gives
     * null when the file is missing or reading or parsing fails.
     */
    public JSONObject readResponse(Context context) {

        if (localJSONTemp != null) {
            try {
                return new JSONObject(localJSONTemp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File jsonDir;
        if (Build.VERSION.SDK_INT <= 29) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                jsonDir = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");
            } else {
                jsonDir = new File(context.getCacheDir(), "/.cmm_launcher");
            }
        } else {
            jsonDir = new File(context.getCacheDir(), "/.cmm_launcher");
        }

        if (!jsonDir.exists())
            jsonDir.mkdirs();

        File jsonFile = new File(jsonDir, ".theme_sources");
        if (jsonFile.exists()) {
            try {
                // The text is cached before parsing, so later calls reuse it without touching the
                // disk.
                localJSONTemp = readFromFile(jsonFile);
                return new JSONObject(localJSONTemp);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Chooses the directory like readResponse but checks write permission instead. A null value is
     * ignored. The cache is set before writing, so readResponse sees the new value even if the
     * write fails.
     */
    public void writeResponse(Context context, String value) {
        File jsonDir;
        if (Build.VERSION.SDK_INT < 30) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                jsonDir = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");
            } else {
                jsonDir = new File(context.getCacheDir(), "/.cmm_launcher");
            }
        } else {
            jsonDir = new File(context.getCacheDir(), "/.cmm_launcher");
        }

        if (!jsonDir.exists())
            jsonDir.mkdirs();


        File jsonFile = new File(jsonDir, ".theme_sources");
        if (value != null) {
            localJSONTemp = value;
            writeToFile(jsonFile, value);
        }
    }

    /**
     * Encodes data as UTF-8 and overwrites the file. An IOException is printed, not thrown.
     */
    public void writeToFile(File file, String data) {
        try {
            InputStream inputStream = new ByteArrayInputStream(data.getBytes("UTF-8"));
            OutputStream outputStream = new FileOutputStream(file);
            try {
                // For a ByteArrayInputStream, available() is the whole remaining length, so one
                // read copies every byte.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                outputStream.write(buffer);
            } finally {
                outputStream.close();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the StringBuilder reader first and retries with the concatenating reader after an
     * OutOfMemoryError. Both return null for a missing file, and both end each line with a
     * newline, so a file "a" then "b" reads back as "a\nb\n".
     */
    public String readFromFile(File file) throws IOException {
        try {
            return readFromFileCompat(file);
        } catch (OutOfMemoryError e) {
            return readFromFileNew(file);
        }
    }

    public String readFromFileCompat(File file) throws IOException {
        if (file.exists()) {
            StringBuilder ret = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(file));
            try {
                String line = "";
                while ((line = br.readLine()) != null) {
                    ret.append(line);
                    ret.append('\n');
                }
            } finally {
                br.close();
            }
            return ret.toString();
        }

        return null;
    }

    /**
     * Same result as readFromFileCompat, built by string concatenation instead of a StringBuilder.
     */
    public String readFromFileNew(File file) throws IOException {
        if (file.exists()) {

            String s1 = new String();
            String str_temp = new String();

            BufferedReader in = new BufferedReader(new FileReader(file));

            try {
                while ((str_temp = in.readLine()) != null)
                    s1 += str_temp + "\n";
            } finally {
                in.close();
            }

            return s1;
        }

        return null;
    }

    /**
     * The shared text is the share_launcher string, then the launcher package name and a closing
     * quote. It is offered in a chooser titled with share_; failures are ignored.
     */
    public static void shareLauncher(Activity activity) {
        try {
            Intent shareIntent = getShareIntent(activity, activity.getString(R.string.share_launcher) + LAUNCHER_PACKAGE + "\"");
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_)));

        } catch (Exception ignored) {

        }

    }

    private static Intent getShareIntent(Activity activity, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        return share;
    }

    /**
     * Tries the market: URI first. If starting it throws, for example because nothing handles it,
     * it falls back to the Play Store web page. An exception from the fallback is not caught.
     */
    public static void openMarketPackage(Activity activity, String packag) {

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packag)));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packag)));
        }
    }

    /**
     * Returns 40 when the package cannot be found or the lookup fails.
     */
    public int getVersionCode(Context context, String pname) {
        try {
            return context.getPackageManager().getPackageInfo(pname, PackageManager.GET_META_DATA).versionCode;
        } catch (Exception e) {
            return 40;
        }
    }


    /**
     * Opens the system uninstall prompt for pname; failures are ignored.
     */
    public static void uninstall(Activity activity, String pname) {
        try {
            Uri uri = Uri.parse("package:" + pname);
            activity.startActivity(new Intent(Intent.ACTION_DELETE, uri));
        } catch (Exception ignored) {
        }
    }

    /**
     * On API 23 without read permission it uses the app-specific external files directory.
     * Otherwise it uses a subdirectory of the OBB directory. Neither path is created here.
     */
    public static File getAppDir(Context context, String dirName) {
        if (Build.VERSION.SDK_INT == 23 && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return context.getExternalFilesDir(dirName);
        }

        File externalfile = context.getObbDir();
        return new File(externalfile, dirName);
    }

    /**
     * Sends the apply intent only when the theme directory already exists, a file named id is
     * inside it, and id starts with an underscore. A call that creates the directory returns
     * without applying.
     */
    public static void applyDIYTheme(Activity activity, String id) {

        try {
            File file = getAppDir(activity, "theme");
            if (!file.exists()) {
                file.mkdirs();
                return;
            }

            File new_file = new File(file, id);
            if (!new_file.exists())
                return;

            if (id.startsWith("_"))
                activity.startActivity(new Intent("com.welrovan.smart.android.beta.intent.action.APPLY").putExtra("package", id).putExtra("type", "dy_theme").setPackage("com.welrovan.smart.android.beta"));
        } catch (Exception ignored) {

        }

    }

    /**
     * Works like applyDIYTheme but uses the iconPack directory and type dy_iconpack, with no check
     * on the id's prefix.
     */
    public static void applyDIYIconPack(Activity activity, String id) {
        try {
            File file = getAppDir(activity, "iconPack");
            if (!file.exists()) {
                file.mkdirs();
                return;
            }

            File new_file = new File(file, id);
            if (!new_file.exists())
                return;

            activity.startActivity(new Intent("com.welrovan.smart.android.beta.intent.action.APPLY").putExtra("package", id).putExtra("type", "dy_iconpack").setPackage("com.welrovan.smart.android.beta"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the launcher an APPLY intent with type "package", in a fresh task that clears any
     * existing one. finishAffinity then closes this activity and the ones below it with the same
     * affinity. If startActivity throws, finishAffinity is not reached and the error is only
     * printed.
     */
    public static void applyTheme(Activity activity, String packag) {
        try {

            Intent launcherInt = new Intent("com.welrovan.smart.android.beta.intent.action.APPLY").putExtra("package", packag).putExtra("type", "package").setPackage("com.welrovan.smart.android.beta");
            launcherInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launcherInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launcherInt.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Log.d("ThemeUtils", "apply theme called for:" + packag);
            activity.startActivity(launcherInt);
            activity.finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
