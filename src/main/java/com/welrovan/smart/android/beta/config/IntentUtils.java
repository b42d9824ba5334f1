/*
 * Static helpers that read android.os.Build fields to tell device brands and SDK levels apart, and
 * that build, probe or start intents for choosing the default home app. The has and can methods
 * ask the PackageManager whether an activity resolves and start nothing, while the open methods
 * start the activity and report whether they did. A reflective group reads and writes the last
 * chosen home activity through the IPackageManager object returned by
 * AppGlobals.getPackageManager. isDefaultLauncher compares that recorded choice with the app's own
 * package. Each reflective method catches its exceptions and reports failure as null or false.
 */
package com.welrovan.smart.android.beta.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IntentUtils {
    /**
     * Builds a home-category MAIN intent carrying the caller's code under "set_launcher_from";
     * when isMid() is true it is pinned to the platform ResolverActivity instead of being left
     * implicit.
     */
    public static Intent showDefaultLauncherSettings(int from) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("set_launcher_from", from);
        if (isMid()) {
            intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        }
        return intent;
    }

    public static Intent homeSettings() {
        final Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    private static boolean isVivo() {
        // Exact match on the lower-cased brand, unlike the substring tests used by the other brand
        // checks.
        return "vivo".equals(Build.BRAND.toLowerCase());
    }

    private static boolean isLgG3() {
        return "LGE".equalsIgnoreCase(Build.MANUFACTURER) && Build.PRODUCT.startsWith("g3");
    }

    private static boolean isLGEC() {
        return "LGE".equalsIgnoreCase(Build.MANUFACTURER);
    }


    private static boolean isOppo() {
        return Build.BRAND == null ? false : Build.BRAND.toLowerCase().contains("oppo");
    }

    private static boolean isVivoAtLeastN() {
        // Both must hold: SDK 24 or higher and the brand test.
        return Build.VERSION.SDK_INT >= 24 && isVivo();
    }

    /**
     * Tests five Build fields in turn and returns true on the first hit, skipping any that are
     * null; a DISPLAY value with the marker in lower case still matches because it is upper-cased
     * first.
     */
    public static boolean isMid() {
        String d = Build.DISPLAY;
        if (d != null && d.toUpperCase().contains("MIUI")) {
            return true;
        }
        String mm = Build.MODEL;
        if (mm != null && mm.contains("MI-ONE")) {
            return true;
        }
        String mmm = Build.DEVICE;
        if (mmm != null && mmm.contains("mione")) {
            return true;
        }
        String mmmm = Build.MANUFACTURER;
        if (mmmm != null && mmmm.equalsIgnoreCase("Xiaomi")) {
            return true;
        }
        String mmmmm = Build.PRODUCT;
        return mmmmm != null && mmmmm.contains("mione");
    }

    public static boolean isMeizu() {
        String mmmmm = Build.MANUFACTURER;
        return mmmmm != null && mmmmm.toLowerCase().contains("meizu");
    }

    public static boolean isSumsungt() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    public static boolean isGoogleu() {
        if (Build.BRAND == null) {
            return false;
        }
        String brand = Build.BRAND.toLowerCase();
        // Either substring is enough, so a brand containing only "android" also returns true.
        return brand.contains("google") || brand.contains("android");
    }

    public static boolean isHuaweiv() {
        return Build.BRAND == null ? false : Build.BRAND.toLowerCase().contains("huawei");
    }

    public static boolean isHonorw() {
        return Build.BRAND == null ? false : Build.BRAND.toLowerCase().contains("honor");
    }

    public static boolean isKitkat2x() {
        // Constant true, so isLeTvy depends only on the manufacturer.
        return true;
    }

    public static boolean isLegacyHome() {
        // Like the next method, returns a constant and inspects no device state.
        return false;
    }

    public static boolean isLegacyLauncher() {
        return false;
    }

    public static boolean isLeTvy() {
        // One spelling is compared after lower-casing, the other with exact case.
        return (Build.MANUFACTURER.toLowerCase().equals("letv") || "LeMobile".equals(Build.MANUFACTURER)) && isKitkat2x();
    }

    public static boolean isVivoLolz() {
        if (isVivo()) {
            return true;
        }
        return false;
    }

    public static boolean isOppoOrVivo() {
        return isOppo() || isVivo();
    }

    /**
     * Picks an auto-start screen by case-insensitive manufacturer match; with no match the intent
     * keeps no component. The activity is started only if the query finds a match, and any
     * exception thrown while querying or starting yields false.
     */
    public boolean openAutoStartSettings(Context context) {
        try {
            Intent intent = new Intent();
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("oneplus".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListAct\u200c\u200bivity"));
            }
            // Querying first avoids starting an intent that nothing can handle.
            if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Only probes: true when the explicit class below resolves under MATCH_DEFAULT_ONLY.
     */
    public static boolean hasVivoHomeb(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // setAction replaces the ACTION_MAIN given to the constructor, so the intent carries the
        // home-settings action plus an explicit class.
        intent.setAction(Settings.ACTION_HOME_SETTINGS);
        intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.DefaultAppResolveActivity");
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Reads the last chosen activity for the intent by invoking getLastChosenActivity
     * reflectively, with the intent's resolved MIME type and MATCH_DEFAULT_ONLY. The caller's
     * intent is changed in place, and any exception gives null.
     */
    public static ResolveInfo getResolver(Context c, Intent intent) {
        try {
            // Clearing the component keys the lookup on the intent's action and categories rather
            // than on a fixed target.
            intent.setComponent(null);
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Class appGlobals = Class.forName("android.app.AppGlobals");
            Method m1 = appGlobals.getMethod("getPackageManager");
            Object pm = m1.invoke(appGlobals);

            Class packageManagerClass = Class.forName("android.content.pm.IPackageManager");
            Method getResolver = packageManagerClass.getMethod("getLastChosenActivity", Intent.class, String.class, int.class);

            return (ResolveInfo) getResolver.invoke(pm, intent, intent.resolveTypeIfNeeded(c.getContentResolver()), PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Looks up the current last chosen home activity and records cn only if a choice exists and
     * belongs to another package. A failure during the lookup ends the call silently, and the
     * result of the write is discarded.
     */
    public static void setResolder(Context c, ComponentName cn) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        String resolvedType;
        ResolveInfo resolveInfo;
        try {
            resolvedType = intent.resolveTypeIfNeeded(c.getContentResolver());
            resolveInfo = getResolver(c, intent);
        } catch (Throwable th) {
            return;
        }
        // If the recorded choice is already this app's package, nothing is written.
        if (resolveInfo == null || resolveInfo.activityInfo.packageName.equals(c.getPackageName())) {
            return;
        }

        // CATEGORY_DEFAULT is added to the filter but not to the intent.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        // 设定系统默认选择
        setResolver(c, intent, resolvedType, filter, cn);
        return;
    }

    /**
     * Writes cn as the last chosen home activity with no prior lookup, unlike setResolder, and
     * returns whether the reflective write completed.
     */
    public static boolean setResolver(Context c, String check, ComponentName cn) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        // 设定系统默认选择
        return setResolver(c, intent, intent.resolveTypeIfNeeded(c.getContentResolver()), filter, cn);
    }

    /**
     * Invokes setLastChosenActivity reflectively with MATCH_DEFAULT_ONLY as flags and a match
     * value combining MATCH_CATEGORY_EMPTY with MATCH_ADJUSTMENT_NORMAL. True means the invoke
     * returned; a failure inside the target has its unwrapped cause printed, and any other
     * exception is printed, both giving false.
     */
    public static boolean setResolver(Context c, Intent intent, String check, IntentFilter filter, ComponentName cn) {
        try {
            // Same normalisation as getResolver, so reads and writes use the same form of the
            // intent.
            intent.setComponent(null);
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Class appGlobals = Class.forName("android.app.AppGlobals");
            Method m1 = appGlobals.getMethod("getPackageManager");
            m1.setAccessible(true);
            Object pm = m1.invoke(appGlobals);

            Class packageManagerClass = Class.forName("android.content.pm.IPackageManager");
            Method setResolver = packageManagerClass.getMethod("setLastChosenActivity", Intent.class, String.class, int.class, IntentFilter.class, int.class, ComponentName.class);
            setResolver.setAccessible(true);
            setResolver.invoke(pm, intent, check, PackageManager.MATCH_DEFAULT_ONLY, filter,
                    IntentFilter.MATCH_CATEGORY_EMPTY | IntentFilter.MATCH_ADJUSTMENT_NORMAL, cn);
            return true;
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the package of the last chosen home activity, or null when reflection fails or no
     * choice is recorded, because a null ResolveInfo throws inside the try and is caught.
     */
    public static String getResolverPackaged(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(null);
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Method m1 = Class.forName("android.app.AppGlobals").getMethod("getPackageManager");
            Object pm = m1.invoke(null);
            Method getResolver = Class.forName("android.content.pm.IPackageManager").getMethod("getLastChosenActivity", Intent.class, String.class, Integer.TYPE);
            return ((ResolveInfo) getResolver.invoke(pm, intent, intent.resolveTypeIfNeeded(context.getContentResolver()), Integer.valueOf(PackageManager.MATCH_DEFAULT_ONLY))).activityInfo.packageName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Probes the system settings home-settings activity; getMIHomeIntent builds the same intent
     * for starting it.
     */
    public static boolean hasHomeSettingc(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Settings.ACTION_HOME_SETTINGS);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity");
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static Intent getMIHomeIntent() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Settings.ACTION_HOME_SETTINGS);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity");
        return intent;
    }

    /**
     * Same settings action aimed at the preferred-list activity, the one hasPreferredSettings
     * probes.
     */
    public static Intent getHomeSettingPrefIntent() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Settings.ACTION_HOME_SETTINGS);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$PreferredListSettingsActivity");
        return intent;
    }

    public static boolean hasPreferredSettings(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Settings.ACTION_HOME_SETTINGS);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$PreferredListSettingsActivity");
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Starts the permission controller's home-settings activity when resolveActivity finds it,
     * otherwise logs and returns false; NEW_TASK with CLEAR_TASK starts it in a fresh task,
     * clearing any existing one.
     */
    public static boolean openHuawei2(Context context) {
        final Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        intent.setComponent(new ComponentName("com.google.android.permissioncontroller",
        "com.android.packageinstaller.role.ui.HomeSettingsActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
            return true;
        }
        Log.e("openHuawei2", "Not started huawei Intent");
        return false;
    }

    /**
     * Same resolution as openHuawei2, but nothing is started.
     */
    public static boolean canOpenHuawei2(Context context) {
        final Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        intent.setComponent(new ComponentName("com.google.android.permissioncontroller",
        "com.android.packageinstaller.role.ui.HomeSettingsActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            return true;
        }
        Log.e("canOpenHuawei2", "Not a huawei Intent");
        return false;
    }

    /**
     * Tries the preferred-settings action first and falls back to openHuawei2, so true means one
     * of the two screens was started.
     */
    public static boolean openHuawei(Context context) {
        final Intent intent = new Intent("com.android.settings.PREFERRED_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
            return true;
        }
        Log.e("openHuawei", "Not started huawei Intent");
        return openHuawei2(context);
    }

    /**
     * Mirrors openHuawei without starting anything, falling back to canOpenHuawei2.
     */
    public static boolean canOpenHuawei(Context context) {
        final Intent intent = new Intent("com.android.settings.PREFERRED_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            return true;
        }
        Log.e("canOpenHuawei", "Not a huawei Intent");
        return canOpenHuawei2(context);
    }

    /**
     * True when isGoogleu() holds at any SDK level, or when isSumsungt() holds on SDK 21 or 23 and
     * above; with isSumsungt() true, SDK 22 gives false and SDK 21 gives true.
     */
    public static boolean isGoogleOrSamsung() {
        if (isGoogleu() || (Build.VERSION.SDK_INT >= 23 && isSumsungt())) {
            return true;
        }
        if (Build.VERSION.SDK_INT == 21 && isSumsungt()) {
            return true;
        }
        return false;
    }

    /**
     * Probes the settings display activity by explicit class name.
     */
    public static boolean hasDisplaySettings(Context context) {
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$DisplaySettingsActivity");
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * A null or empty package, from no recorded choice or failed reflection, gives false;
     * otherwise the recorded choice must equal this app's package.
     */
    public static boolean isDefaultLauncher(Context context) {
        String resolver = getResolverPackaged(context);
        return !TextUtils.isEmpty(resolver) && resolver.equals(context.getPackageName());
    }

    /**
     * Needs both the brand check and a resolvable home-settings activity.
     */
    public static boolean hasHomesetting(Context ctx) {
        //oppo/vivo Home Settings
        return IntentUtils.isOppoOrVivo() && IntentUtils.hasHomeSettingc(ctx);
    }
}
