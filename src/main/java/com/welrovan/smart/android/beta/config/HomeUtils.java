/*
 * Helps the app become the device's default home app. It reads the current default by resolving a
 * MAIN/HOME intent. It clears the remembered home choice by toggling a MockHome component and by
 * calling a hidden package-manager method through reflection. It then opens a screen where the
 * user can pick a home app: one of the settings intents IntentUtils supplies, the system chooser,
 * or the Home or app-details settings page. Which screen opens depends on the IntentUtils checks
 * and on what getHomePackage returns. Hints to the user are shown as CustomToast messages.
 */
package com.welrovan.smart.android.beta.config;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.wizard.CustomToast;

import java.lang.reflect.Method;

public class HomeUtils {
  /**
   * Component in package com.welrovan.smart.android.beta that clearHome turns on only around a
   * home resolve and then turns off again.
   */
  private final static ComponentName sResetComponentName = new ComponentName("com.welrovan.smart.android.beta", MockHome.class.getName());
  /**
   * Single shared instance through which the static entry points reach the instance methods; it
   * holds no fields.
   */
  private static final HomeUtils _home = new HomeUtils();

  public static void clearHome(Activity activity) {
    try {
      PackageManager pm = activity.getPackageManager();
      // DONT_KILL_APP keeps the app running while the component state changes. Any failure here or
      // in clearHomePackage is silently ignored.
      pm.setComponentEnabledSetting(sResetComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_HOME);
      pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
      pm.setComponentEnabledSetting(sResetComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
      clearHomePackage(activity);
    } catch (Exception ignored) {

    }
  }

  /**
   * Clear default home app {@code android.intent.action.MAIN}
   *
   * @param context the context
   */
  public static void clearHomePackage(Context context) {
    try {
      final IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(Intent.ACTION_MAIN);
      intentFilter.addCategory(Intent.CATEGORY_HOME);
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

      final Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_HOME);
      // With the component set to null, the last argument passed to setLastChosenActivity below is
      // null.
      intent.setComponent(null);
      // AppGlobals and IPackageManager are hidden platform classes reached by reflection. If any
      // lookup or the invoke throws, for example because the method is absent on this release, the
      // exception is swallowed.
      final Class<?> appGlobals = Class.forName("android.app.AppGlobals");
      final Object iPm = appGlobals.getMethod("getPackageManager").invoke(appGlobals, (Object[]) null);
      final Class<?> iPmClz = Class.forName("android.content.pm.IPackageManager");

      final Method method = iPmClz.getMethod("setLastChosenActivity",
          Intent.class,
          String.class,
          int.class,
          IntentFilter.class,
          int.class,
          ComponentName.class);

      method.invoke(iPm,
          intent,
          intent.resolveTypeIfNeeded(context.getContentResolver()),
          PackageManager.MATCH_DEFAULT_ONLY,
          intentFilter,
          IntentFilter.MATCH_CATEGORY_EMPTY | IntentFilter.MATCH_ADJUSTMENT_NORMAL,
          intent.getComponent());

    } catch (Exception ignored) {

    }
  }

  /**
   * Returns the current default home app {@code android.intent.action.MAIN}
   *
   * @param context the context
   * @return the current default home app
   */
  public static String getHomePackage(Context context) {
    String str = null;

    try {
      PackageManager pm = context.getPackageManager();
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_HOME);
      ResolveInfo resolveInfo = pm.resolveActivity(intent,
          PackageManager.MATCH_DEFAULT_ONLY);
      String packageName = resolveInfo != null ? resolveInfo.activityInfo.packageName : null;
      // The system chooser lives in package "android", so that result is treated like no
      // resolution. Null therefore means no default home is set.
      if ((packageName != null) && !packageName.equals("android")) {
        str = packageName;
      }
    } catch (Exception e) {
      // intentionally blank
    }

    return str;
  }

  /**
   * Checks whether this app is the current home app
   *
   * @param context the context
   * @return true if our app is the home app
   */
  public static boolean isDefaultSet(Context context) {
    String homePackage = getHomePackage(context);
    // False when no default is set, since getHomePackage then returns null.
    return homePackage != null && homePackage.equals(context.getPackageName());
  }

  /**
   * Select as home
   */
  public static void selectHome(Activity activity, Class<?> cls, ComponentName componentName) {
    clearHome(activity);
    _home.showSelectHome(activity, cls, componentName);

  }

  public static void cleanHome(Activity activity) {
      // Leaves everything as it is on devices where IntentUtils reports either settings screen.
      // Otherwise, if another app is the default, it clears that choice and asks the user to tap
      // Always.
      if (IntentUtils.hasHomesetting(activity))
        return;
      if (IntentUtils.hasPreferredSettings(activity))
        return;
      String name = getHomePackage(activity);
      if (name != null && !name.equals(activity.getPackageName())) {
        clearHome(activity);
        showMessage(activity, R.string.home_select_tap_always);
      }

  }

  private void showSelectHome(Activity activity, Class<?> cls, ComponentName componentName) {
    // On HONOR and HUAWEI brands the two IntentUtils settings checks are skipped, and the flow
    // goes straight to the package-based branches below.
    if(!Build.BRAND.equalsIgnoreCase("HONOR") && !Build.BRAND.equalsIgnoreCase("HUAWEI")) {
      if (IntentUtils.hasHomesetting(activity)) {
        showMessage(activity, R.string.home_miui);
        activity.startActivity(IntentUtils.getMIHomeIntent());
        return;
      } else if (IntentUtils.hasPreferredSettings(activity)) {
        activity.startActivity(IntentUtils.getHomeSettingPrefIntent());
        return;
      }
    }

    // If another launcher is the default and the resolver package differs from this app,
    // setResolver is tried with componentName. On success the chooser opens; otherwise the Home
    // settings page opens. If the resolver package is this app, the chooser opens with the
    // tap-always hint. If this app is already the default, nothing happens.
    String name = getHomePackage(activity);
    if (name == null) {
      _home.switchHome(activity);
      showMessage(activity, R.string.home_select_always);
    } else if (!name.equals(activity.getPackageName())) {
        String resolverPack = IntentUtils.getResolverPackaged(activity);
        if(resolverPack != null) {
          if (!resolverPack.equals(activity.getPackageName())) {
            if (IntentUtils.setResolver(activity,resolverPack,componentName)) {
              showMessage(activity, R.string.home_select_always);
              switchHome(activity);
              return;
            }
            showHomeActivity(activity);
          } else {
            switchHome(activity);
            showMessage(activity, R.string.home_select_tap_always);
          }
        } else {
          showMessage(activity, R.string.home_select_always);
          showHomeActivity(activity);
        }

    }
  }

  /**
   * This overload centers the toast, while the resource-id overload below anchors it at 200, 400.
   */
  public static void showMessage(Activity activity, String error) {
    new CustomToast.Builder(activity)
        .setMessage(error)
        .center()
        .setDuration(Toast.LENGTH_LONG)
        .show();
  }

  public static void showMessage(Activity activity, int id) {
    new CustomToast.Builder(activity)
        .setMessage(id)
        .setAnchor(new int[]{200,400})
        .setDuration(Toast.LENGTH_LONG)
        .show();
  }

  public static void setHomeTask(Activity activity, Class<?> cls) {
    clearHome(activity);
    _home.setHomeTask2(activity, cls);
  }

  public void setHomeTask2(Activity activity, Class<?> cls) {
    // Follows the same order as showSelectHome but with no brand check and no resolver step. Here
    // the preferred-settings case also shows the select-always hint.
    if (IntentUtils.hasHomesetting(activity)) {
      showMessage(activity, R.string.home_miui);
      activity.startActivity(IntentUtils.getMIHomeIntent());
      return;
    } else if (IntentUtils.hasPreferredSettings(activity)) {
      activity.startActivity(IntentUtils.getHomeSettingPrefIntent());
      showMessage(activity, R.string.home_select_always);
      return;
    }
    String name = getHomePackage(activity);
    if (name == null) {
      switchHome(activity);
      showMessage(activity, R.string.home_select_always);
    } else if (!name.equals(activity.getPackageName())) {
      showMessage(activity, R.string.home_select_always);
      showHomeActivity(activity);
    }
  }

  private void showHomeActivity(Activity activity) {
    try {
      Intent next;
      Intent localIntent = new Intent(Settings.ACTION_HOME_SETTINGS);
      PackageManager localPackageManager = activity.getPackageManager();
      // When no Home settings screen resolves, the flow falls back to the app-details page of
      // whatever package resolves for HOME. Any exception in this method is swallowed, and then no
      // screen opens.
      if (localPackageManager.resolveActivity(localIntent, 0) == null) {
        localIntent = new Intent(Intent.ACTION_MAIN);
        localIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo localResolveInfo = activity.getPackageManager().resolveActivity(localIntent, 0);
        next = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", localResolveInfo.activityInfo.packageName, null));
        new CustomToast.Builder(activity)
            .setMessage(R.string.home_appinfo)
            .setBottom()
            .show();
      } else {
        // Used when the Home settings action resolves; IntentUtils.homeSettings supplies the
        // actual intent.
        next = IntentUtils.homeSettings();
        new CustomToast.Builder(activity)
            .setMessage(R.string.home_other)
            .setBottom()
            .show();
      }
      activity.startActivity(next);
    } catch (Exception localException) {
    }

  }

  /**
   * Display the home chooser
   */
  public void switchHome(Context c) {
    // A MAIN/HOME intent with no component shows the system chooser when no default is set, and
    // otherwise goes to the current default. A failure to start it is ignored.
    try {
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_HOME);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      c.startActivity(intent);
    } catch (Exception ignored) {

    }
  }
}
