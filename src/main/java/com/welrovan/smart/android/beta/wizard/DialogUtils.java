/*
 * Builds and shows the launcher's modal dialogs and keeps the per-package bookkeeping that some of
 * them rely on. Most dialogs follow one recipe: a titleless Dialog with a transparent window, a
 * layout inflated from resources, and listeners that dismiss and then act. Most of them post the
 * show through runOnUiThread, and only while the host activity is neither destroyed nor finishing.
 * The rating pair shares state in the "UserConfig" SharedPreferences: getRateThemePackage reads
 * the per-package "count" and "time_" entries that showThemeRateDialog writes, so the first
 * decides when the second is due.
 */
package com.welrovan.smart.android.beta.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.beta.common.Crash;
import com.welrovan.smart.android.beta.config.HomeUtils;
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.beta.widget.R;

public class DialogUtils {

    /**
     * Returns the icon of an installed package and prefers a high-density copy. It loads the icon
     * resource from the package's own Resources at 640 dpi (xxxhdpi), then at 480 dpi (xxhdpi).
     * Any exception there is swallowed and control falls through to the system-loaded icon from
     * ApplicationInfo.loadIcon.
     */
    public static Drawable getIconFromPackageName(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pckInfo = pm.getPackageInfo(packageName, 0);
            Context newContext;
            // A context for the other package is needed because the icon id in applicationInfo
            // refers to that package's resources, not this app's.
            newContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            Drawable icon = newContext.getResources().getDrawableForDensity(pckInfo.applicationInfo.icon, 640);
            if (icon == null) {
                icon = newContext.getResources().getDrawableForDensity(pckInfo.applicationInfo.icon, 480);
            }
            if(icon != null)
                return icon;
        } catch (Exception e) {
            //ignore
        }
        // Try getting the default icon for this application
        ApplicationInfo app;
        try {
            // This second lookup also acts as the existence check: a package that cannot be found
            // ends here with null.
            app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return app.loadIcon(pm);
    }

    /**
     * Asks the user to turn on the launcher's own notification feature. OK stores the flag in
     * LockSetting and confirms with a toast, while Cancel only closes. The dialog is shown
     * directly on the calling thread.
     */
    public static void showNotificationDialog(final LauncherAction.LauncherGestureCallback callback){
        final Dialog dialog = new Dialog(callback.activity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View layout = callback.activity().getLayoutInflater().inflate(R.layout.dialog_notification_layout, null);
        dialog.setContentView(layout);
        layout.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dialog.dismiss());
        layout.findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            LockSetting.get().setNotificationEnabled(true);
            new CustomToast.Builder(callback.activity())
                    .setMessage(com.welrovan.smart.android.beta.snakegame.R.string.notification_enabled).show();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Variant with its own layout. OK dismisses the dialog and passes requestCode to
     * callback.onNotificationAccess, while Cancel only closes.
     */
    public static void showLockNotificationDialog(final LauncherAction.LauncherGestureCallback callback, int requestCode){
        final Dialog dialog = new Dialog(callback.activity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View layout = callback.activity().getLayoutInflater().inflate(R.layout.dialog_notification_layout_lock, null);
        dialog.setContentView(layout);
        layout.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dialog.dismiss());
        layout.findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            dialog.dismiss();
            callback.onNotificationAccess(requestCode);
        });
        final Activity activity = callback.activity();
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(dialog::show);
        }
    }

    /**
     * First-launch prompt to make this launcher the default home, skipped entirely when it already
     * is. Both buttons end with callback.boost("FirstLaunch"), so that call runs whichever choice
     * is made. Cancel also requests the post-notification permission, while OK instead opens home
     * selection for activityClass.
     */
    public static void showDefaultFirstDialog(final LauncherAction.LauncherGestureCallback callback,
                                              final Class<? extends Activity> activityClass){
        final Activity activity = callback.activity();
        if(HomeUtils.isDefaultSet(activity)){
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View layout = activity.getLayoutInflater().inflate(R.layout.cling_setdefault_layout, null);
        dialog.setContentView(layout);
        layout.findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            callback.boost("FirstLaunch");
            PermissionUtils.onApplyPostNotificationPermission(activity);
        });
        layout.findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            dialog.dismiss();
            HomeUtils.selectHome(activity, activityClass, new ComponentName(activity, activityClass));
            callback.boost("FirstLaunch");
        });
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(dialog::show);
        }
    }

    /**
     * Same default-home prompt with its own layout and no boost call. WelcomeWizard.onLoadComplete
     * uses it on later launches.
     */
    public static void showDefaultDialog(final Activity activity, final Class<? extends Activity> activityClass){
        if(HomeUtils.isDefaultSet(activity)){
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_setdefault_layout, null);
        dialog.setContentView(layout);
        layout.findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            PermissionUtils.onApplyPostNotificationPermission(activity);
        });
        layout.findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            dialog.dismiss();
            HomeUtils.selectHome(activity, activityClass, new ComponentName(activity, activityClass));
        });
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(dialog::show);
        }
    }

    /**
     * Records when a theme package was applied, as "apply_time_<package>" in UserConfig. Null,
     * empty and this app's own package name are ignored, so only other packages get a timestamp.
     */
    public static void launchTheme(final Activity activity, String packageName){
        if(packageName == null || packageName.isEmpty()){
            return;
        }else if(packageName.equals("com.welrovan.smart.android.beta")){
            return;
        }
        SharedPreferences pref = activity.getSharedPreferences("UserConfig",
                Context.MODE_PRIVATE);
        pref.edit()
                .putLong("apply_time_"+packageName,
                        System.currentTimeMillis()).apply();
    }

    /**
     * Decides whether a rating prompt is due for the selected icon pack and returns its package
     * name, or null. The pack must be installed and of type "package", and its name must start
     * with "com.welrovan.smart" without being this app. The wait since the last prompt grows with
     * the stored prompt count.
     */
    public static String getRateThemePackage(final Activity activity){
        String packageName = AppSettings.get(activity).getIconPack();
        if(packageName != null && !packageName.equals("com.welrovan.smart.android.beta")
                && packageName.startsWith("com.welrovan.smart")){
            if(!AppSettings.get(activity).getIconPackType()
                    .equals("package")){
                return null;
            }
            if(Tool.isPackageInstalled(activity, packageName)){
                SharedPreferences pref = activity.getSharedPreferences("UserConfig",
                        Context.MODE_PRIVATE);
                int count = pref.getInt("count"+packageName, 0);
                long time = pref.getLong("time_"+packageName, 0);
                long diffTime = (System.currentTimeMillis() - time);
                // Example: count 2 with the last prompt 11 hours ago gives diffTime 39,600,000 ms,
                // above the 36,000,000 ms threshold, so the package is returned. With no "time_"
                // entry, time is 0 and diffTime is the whole epoch time, so a first prompt is due
                // at once. The largest threshold, 172,800,000 ms, still fits in int arithmetic.
                if(count < 1) {
                    // no rate prompt yet: show after 10 minutes
                    if(diffTime > 10 * 60000){
                        return packageName;
                    }
                }else if(count < 3) {
                    // prompted 1-2 times: show again after 10 hours
                    if(diffTime > 10 * 60 * 60000){
                        return packageName;
                    }
                }else if(count < 5) {
                    // prompted 3-4 times: show again after 24 hours
                    if(diffTime > 24 * 60 * 60000){
                        return packageName;
                    }
                } else {
                    // prompted 5 or more times: show again after 2 days
                    if(diffTime > 2 * 24 * 60 * 60000){
                        return packageName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shows the rate prompt for packageName and records it before display: "time_" gets the
     * current time and "count" goes up by one, which pushes the next getRateThemePackage window
     * further out. If the package label cannot be loaded, the method returns without writing
     * anything.
     */
    public static void showThemeRateDialog(final Activity activity, String packageName){
        CharSequence themeName;
        try {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            themeName = applicationInfo.loadLabel(packageManager);
        } catch (Exception e){
            return;
        }
        SharedPreferences pref = activity.getSharedPreferences("UserConfig",
                Context.MODE_PRIVATE);
        // count is read before the increment, so the Rate handler below builds count + 5 from the
        // same base.
        final int count = pref.getInt("count"+packageName, 0);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putLong("time_"+packageName,
                System.currentTimeMillis())
                .putInt("count"+packageName, count+1).apply();
        final Dialog dialog = new Dialog(activity);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View layout = activity.getLayoutInflater().inflate(R.layout.dialog_rate_theme_layout, null);
        dialog.setContentView(layout);
        TextView textView = layout.findViewById(R.id.dialog_theme_name);
        textView.setText(activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.dialog_rate_theme_message, themeName));
        ImageButton cancel = layout.findViewById(R.id.dialog_cancel);
        // A null icon leaves the layout's default image in place.
        Drawable themeIcon = getIconFromPackageName(packageName, activity);
        if(themeIcon != null){
            ImageView ivThemeIcon = layout.findViewById(R.id.theme_icon);
            ivThemeIcon.setImageDrawable(themeIcon);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.dialog_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Rating moves the counter well past the prompt-only path. From a stored 0, the
                // prompt writes 1 and this handler then writes 5, which places the package in the
                // two-day interval of getRateThemePackage.
                editor.putInt("count"+packageName, count+5).apply();
                ThemeUtils.openMarketPackage(activity, packageName);
            }
        });
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(dialog::show);
        }
    }

    /**
     * Resource-id overload: it resolves all four ids with getString and delegates, so every id
     * must be a valid string resource.
     */
    public static void showTwoDialog(final Activity activity,
                                                int title, int subTitle,
                                                int positive, int negative,
                                                Runnable positiveRun){
        showTwoDialog(activity, activity.getString(title),
                activity.getString(subTitle),
                activity.getString(positive),
                activity.getString(negative), positiveRun);
    }

    /**
     * Generic confirm dialog. A null title or button label keeps the text already in the layout,
     * and a null subtitle hides its view. With a null positiveRun, the positive button just closes
     * the dialog.
     */
    public static void showTwoDialog(final Activity activity,
                                           String title, String subTitle,
                                           String positive, String negative,
                                           final Runnable positiveRun){
        final Dialog dialog = new Dialog(activity);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View layout = activity.getLayoutInflater().inflate(R.layout.dialog_two_button, null);
        dialog.setContentView(layout);
        if (title != null) {
            TextView tvDialogTitle = layout.findViewById(R.id.dialog_title);
            tvDialogTitle.setText(title);
        }

        if (subTitle != null) {
            TextView tvDialogSubtitle = layout.findViewById(R.id.dialog_subtitle);
            tvDialogSubtitle.setText(subTitle);
        } else {
            layout.findViewById(R.id.dialog_subtitle).setVisibility(View.GONE);
        }

        Button btnNegative = layout.findViewById(R.id.dialog_negative);
        if (negative != null) {
            btnNegative.setText(negative);
        }
        btnNegative.setOnClickListener(v -> dialog.dismiss());
        Button btnPositive = layout.findViewById(R.id.dialog_positive);
        if (positive != null) {
            btnPositive.setText(positive);
        }
        btnPositive.setOnClickListener(v -> {
            // The dialog is dismissed before positiveRun runs, so the action starts with this
            // dialog already closed.
            dialog.dismiss();
            if (positiveRun != null) {
                positiveRun.run();
            }
        });
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(dialog::show);
        }
    }

    /**
     * Promotes a theme package, shown only when the package starts with "com.welrovan.smart" and
     * the activity is live. Glide loads imgUrl into the promo image asynchronously, so the dialog
     * can appear before the image does. Download opens the market page for the theme's package and
     * then closes the dialog.
     */
    public static void showNewThemeDialog(final Activity activity,
                                              final DyThemeEntity theme,
                                              String title, String imgUrl){
        if(!theme.getPackageName().startsWith("com.welrovan.smart") || activity == null
                || activity.isDestroyed() || activity.isFinishing()){
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_newtheme_layout, null);
        dialog.setContentView(layout);
        ImageView imgPromo = layout.findViewById(R.id.image_promo);
        Glide.with(activity).load(imgUrl).into(imgPromo);
        layout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.dialog_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemeUtils.openMarketPackage(activity, theme.getPackageName());
                dialog.dismiss();
            }
        });
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(dialog::show);
        }
    }

    /**
     * Social links dialog. Each row first logs a screen-view event through Crash with "Settings"
     * as the source, then opens its destination. The dialog stays open after these taps, and only
     * the cancel view dismisses it.
     */
    public static void openSocialDialog(final FragmentActivity activity){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_social_layout, null);
        dialog.setContentView(layout);
        layout.findViewById(R.id.lin_fblike)
                .setOnClickListener(v -> {
                    Crash.logScreenView(Crash.Screens.FbLike, "Settings", DialogUtils.class);
                    // Facebook uses the installed app when it is present and falls back to the
                    // browser otherwise.
                    if (Tool.isPackageInstalled(activity, "com.facebook.katana")) {
                        Tool.openFacebookApp(activity);
                    } else {
                        Tool.openFbInBrowser(activity);
                    }
                });
        layout.findViewById(R.id.lin_insta)
                .setOnClickListener(view -> {
                    Crash.logScreenView(Crash.Screens.InstaFollow, "Settings", DialogUtils.class);
                    Tool.openInsta(activity);
                });
        layout.findViewById(R.id.lin_yt)
                .setOnClickListener(view -> {
                    Crash.logScreenView(Crash.Screens.YtSubscribe, "Settings", DialogUtils.class);
                    Tool.openYoutube(activity);
                });
        layout.findViewById(R.id.lin_wa)
                .setOnClickListener(view -> {
                    Crash.logScreenView(Crash.Screens.WAFollow, "Settings", DialogUtils.class);
                    Tool.openWA(activity);
                });
        layout.findViewById(R.id.lin_share)
                .setOnClickListener(v -> {
                    Crash.logScreenView(Crash.Screens.ShareLink, "Settings", DialogUtils.class);
                    ThemeUtils.shareLauncher(activity);
                });
        layout.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dialog.dismiss());
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(dialog::show);
        }
    }

}
