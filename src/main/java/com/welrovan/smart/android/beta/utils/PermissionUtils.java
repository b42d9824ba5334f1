package com.welrovan.smart.android.beta.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.beta.screenlock.locker.NotificationViewController;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.widget.ExpandableLayout;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.android.beta.wizard.WelcomeWizard;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state: every member is static, and the two mutable counters below are shared
 * by all callers in the process.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PermissionUtils {

    /**
     * Evaluated once at class load from the running SDK. Before M, permissions are granted at
     * install time, so every runtime check below reports granted when this is false.
     */
    public static final boolean ATLEAST_M = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    /**
     * On 13 and up, the permission lists swap the two storage permissions for POST_NOTIFICATIONS.
     */
    public static final boolean ATLEAST_T = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    /**
     * Set to System.currentTimeMillis() each time a batch is sent to the system dialog from
     * onApplyAllPermissionRequest, its NoLock variant or the locker flow. It is 0 until the first
     * such request.
     */
    public static long requestPermissionTime = 0;
    /**
     * Incremented by one for each batch request counted in requestPermissionTime, starting from 0.
     */
    public static int requestPermissionCounter = 0;

    /**
     * Builds a new array on each call, so a caller may change it freely. On SDK 33 it holds six
     * entries ending in POST_NOTIFICATIONS; below 33 it holds seven, with both storage permissions
     * and no notification permission.
     */
    public static String[] getAllPermissions() {
        if (ATLEAST_T) {
            return new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.POST_NOTIFICATIONS
            };
        } else {
            return new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }

    }

    /**
     * The same list as getAllPermissions without CAMERA and READ_PHONE_STATE: four entries on 13
     * and up, five below. The SDK test here is the same condition as ATLEAST_T.
     */
    public static String[] getAllPermissionsNoLock() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.POST_NOTIFICATIONS
            };
        } else
            return new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

    }

    /**
     * Before M, returns true without asking the platform; from M on, returns what
     * Settings.canDrawOverlays reports for this app.
     */
    public static boolean canDrawOverlays(Context context) {
        return !ATLEAST_M || Settings.canDrawOverlays(context);
    }

    /**
     * Before M, returns true; from M on, returns the platform answer on whether this app may
     * change system settings.
     */
    public static boolean canWrite(Context context) {
        return !ATLEAST_M || Settings.System.canWrite(context);
    }

    /**
     * True only on M and up when the permission is not granted. An Activity answers through its
     * own checkSelfPermission; any other context goes through ContextCompat.
     */
    private static boolean shouldAskPermission(Context context, String permission) {
        return ATLEAST_M && (context instanceof Activity ? context.checkSelfPermission(permission) : ContextCompat.checkSelfPermission(context, permission)) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The order of the tests matters. A granted permission returns PERMITTED before the stored
     * disabled flag is read, so a permission later granted from the settings screen reports
     * PERMITTED even if its flag is still true. Only an ungranted permission can report DISABLE,
     * DENIED or NEVER_ASKED.
     */
    public static PermissionState checkPermission(Context context, String permission) {
        if (!ATLEAST_M || !shouldAskPermission(context, permission)) {
            return PermissionState.PERMITTED;
        }
        if (isDisabledPermission(context, permission)) {
            return PermissionState.DISABLE;
        }
        // The rationale flag is true only after an earlier denial, so true maps to DENIED. False
        // maps to NEVER_ASKED because permanent refusals were already caught by the disabled flag.
        // A non-Activity context can never get DENIED.
        return context instanceof Activity && ((Activity) context).shouldShowRequestPermissionRationale(permission) ? PermissionState.DENIED
                : PermissionState.NEVER_ASKED;
    }

    /**
     * Walks permissions and grantResults together by index, so both arrays must have the same
     * length. A permission becomes disabled only when three things hold: it was refused,
     * requestPermissions marked it as showing a rationale before the dialog, and it no longer
     * shows one. Example: CAMERA is refused once, so it is marked on the next request; the user
     * refuses again with do-not-ask, the rationale turns false, and disabled_CAMERA is stored. The
     * requestCode is ignored, and the result is true on every M+ call.
     */
    public static boolean onRequestPermissionsResult(Activity activity,
                                                     int requestCode,
                                                     String[] permissions,
                                                     int[] grantResults) {
        // Before M no system dialog exists, so nothing is recorded and the caller learns that
        // nothing was handled.
        if (!ATLEAST_M) return false;
        int index = 0;
        for (String p : permissions) {
            // This marker is written by requestPermissions under the same key prefix. It is never
            // cleared here, so it stays true for later requests.
            boolean beforeNever = activity.getSharedPreferences("UserPermission", Context.MODE_PRIVATE).getBoolean("just_before_never_" + p, false);
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED
                    && beforeNever && !activity.shouldShowRequestPermissionRationale(p)) {
                disabledPermission(activity, p, true);
            }
            index++;
        }
        return true;
    }


    /**
     * Stores disabled_<permission> with apply(). Later reads through the same SharedPreferences
     * see the new value at once, even before it reaches disk. Passing false clears the flag.
     */
    public static void disabledPermission(Context context, String p, boolean disable) {
        context.getSharedPreferences("UserPermission", Context.MODE_PRIVATE).edit().putBoolean("disabled_" + p, disable).apply();
    }

    /**
     * A permission that was never flagged reads as not disabled.
     */
    public static boolean isDisabledPermission(Context context, String p) {
        return context.getSharedPreferences("UserPermission", Context.MODE_PRIVATE).getBoolean("disabled_" + p, false);
    }

    /**
     * Notification access is judged by NotificationViewController.isEnabled. hasAllPermission,
     * canDrawLock and the request flows all use this answer.
     */
    public static boolean hasNotification(Context context) {
        return NotificationViewController.isEnabled(context);
    }

    /**
     * The inverse of shouldAskPermission: true before M, otherwise true only when the platform
     * reports the permission as granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        return !ATLEAST_M || (context instanceof Activity ? context.checkSelfPermission(permission) : ContextCompat.checkSelfPermission(context, permission)) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing below M. When the state is NEVER_ASKED or DENIED it shows the system dialog
     * with the location request code. When the state is DISABLE it shows an alert leading to app
     * settings. A PERMITTED state falls through both branches and does nothing.
     */
    public static void onLocationPermission(Activity context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        // The local variable's name differs from its value: the permission checked and requested
        // is coarse location.
        String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
        String permission = ACCESS_FINE_LOCATION;
        PermissionState state = checkPermission(context, permission);
        if (state == PermissionState.NEVER_ASKED || state == PermissionState.DENIED) {
            requestPermissions(context, new String[]{permission}, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_LOCATION);
        } else if (state == PermissionState.DISABLE) {
            showAlertForLocation(context);
        }
    }

    /**
     * Must run before activity.requestPermissions. The rationale flag changes once the user
     * answers, and onRequestPermissionsResult compares the answer against this earlier mark to
     * tell a do-not-ask refusal from a first refusal.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        for (String p : permissions) {
            if (activity.shouldShowRequestPermissionRationale(p)) {
                activity.getSharedPreferences("UserPermission", Context.MODE_PRIVATE).edit().putBoolean("just_before_never_" + p, true).apply();
            }
        }
        // The result arrives later in the activity's onRequestPermissionsResult under the given
        // request code, not as a return value here.
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Acts only from M up to, but not including, 13, and only for READ_EXTERNAL_STORAGE. It
     * returns true when it started something the caller should wait for: the system dialog, or app
     * settings when the permission is disabled. It returns false when the permission is already
     * granted, when the SDK is outside that range, or when settings could not be opened.
     */
    public static boolean onWallpaperPermission(Activity context) {
        if (!ATLEAST_T && ATLEAST_M) {
            String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            String[] PERMISSIONS = new String[]{permission};
            PermissionState state = checkPermission(context, PERMISSIONS[0]);
            if (state == PermissionState.PERMITTED)
                return false;
            if (state == PermissionState.NEVER_ASKED || state == PermissionState.DENIED) {
                requestPermissions(context, PERMISSIONS, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_WALL);
                return true;
            } else if (state == PermissionState.DISABLE) {
                try {
                    // The toast names the permission to switch on, because the app details screen
                    // gives no hint of its own.
                    context.startActivityForResult(getAppSettings(context), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_APPSETTING);
                    Toast.makeText(context, "Allow Files and Media(Storage) Permission", Toast.LENGTH_LONG).show();
                    return true;
                } catch (Exception ignored) {
                    return false;
                }
            } else return false;
        }
        return false;
    }

    /**
     * Walks the full list. Each entry counts as held when it is granted directly, or, when
     * isNoLock is set, fine location counts as held if coarse location is granted. Either storage
     * permission also counts as held when the other one is granted. Because && binds tighter than
     * ||, isNoLock guards only the location alternative. Example: isNoLock true, coarse granted
     * and fine refused lets fine location pass. The first unmet entry returns false.
     */
    public static boolean hasAllPermissionEnabled(Activity context, boolean isNoLock) {
        if (!ATLEAST_M) {
            return true;
        }
        for (String p : getAllPermissions()) {
            if (isNoLock && p.equals(Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || p.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || hasPermission(context, p)) {

            } else return false;
        }
        return true;
    }

    /**
     * Same approach as hasAllPermissionEnabled, but over the shorter NoLock list, and it logs
     * every entry as granted or required. It returns false at the first entry that is neither
     * granted nor covered by the coarse-for-fine or storage-pair rules.
     */
    public static boolean hasAllPermissionNoLock(Activity context, boolean isNoLock) {
        if (!ATLEAST_M) {
            return true;
        }
        for (String p : getAllPermissionsNoLock()) {
            if (hasPermission(context, p)) {
                Log.e("Permission", "granted :" + p);
            } else {
                Log.e("Permission", "required :" + p);
                if (isNoLock && p.equals(Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Log.e("Permission", "required :" + p);
                } else if (p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                } else if (p.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                } else return false;
            }
        }
        return true;
    }

    /**
     * Overlay and notification access are read once, up front. Before M only those two count. From
     * M on, each runtime permission must be granted or covered by the coarse-for-fine rule (when
     * isNoLock) or the storage-pair rule, and the first missing one is logged. Write-settings
     * access is then required as well.
     */
    public static boolean hasAllPermission(Activity context, boolean isNoLock) {
        boolean canDraw = canDraw(context);
        boolean hasNotification = hasNotification(context);
        if (!ATLEAST_M) {
            return canDraw && hasNotification;
        }

        for (String p : getAllPermissions()) {
            if (hasPermission(context, p)) {

            } else if (isNoLock && p.equals(Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            } else if (p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            } else if (p.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            } else {
                Log.e("Permission", "required :" + p);
                return false;
            }
        }

        return canDraw && canWrite(context) && hasNotification;
    }

    /**
     * Acts only on 13 and up. A NEVER_ASKED or DENIED state shows the system dialog. A DISABLE
     * state does nothing, so no settings screen is offered here.
     */
    public static void onApplyPostNotificationPermission(Activity activity) {
        if (!ATLEAST_T) return;
        String[] permission = new String[]{Manifest.permission.POST_NOTIFICATIONS};
        PermissionState state = checkPermission(activity, permission[0]);
        if (state == PermissionState.NEVER_ASKED || state == PermissionState.DENIED) {
            requestPermissions(activity, permission, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_POST_NOTY);
        }
    }

    /**
     * Opens app details for a result under the app-settings code, without checking any permission
     * first. Any exception from starting the activity is dropped.
     */
    public static void openSetting(Activity activity) {
        try {
            activity.startActivityForResult(PermissionUtils.getAppSettings(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_APPSETTING);
        } catch (Exception e) {
        }
    }

    /**
     * Sorts the NoLock list into permissions to ask for and disabled ones. When isFromGo is set, a
     * disabled fine location is left out if coarse location is granted. A storage permission is
     * left out when its pair is granted or already in the disabled list. READ is visited before
     * WRITE, so only WRITE can see a disabled partner. Asking always comes before the disabled
     * alert; the alert appears only when nothing is left to ask. The alert offers a Skip button
     * only when isFromGo is set and a runnable is given.
     */
    public static void onApplyAllPermissionRequestNoLock(Activity activity, boolean isFromGo, Runnable runnable) {
        if (!ATLEAST_M) return;
        List<String> ask = new ArrayList<>();
        List<String> disable = new ArrayList<>();
        for (String permission : getAllPermissionsNoLock()) {
            PermissionState state = checkPermission(activity, permission);
            if (state == PermissionState.PERMITTED) {
            } else if (state == PermissionState.DISABLE) {
                if (isFromGo && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                } else
                    disable.add(permission);
            } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && (hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) || disable.contains(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) || disable.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            } else {
                ask.add(permission);
            }
        }
        if (!ask.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(activity, ask.toArray(new String[0]), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_ALL);
                // The timestamp and counter change only when a system dialog is actually
                // requested.
                requestPermissionTime = System.currentTimeMillis();
                requestPermissionCounter++;
            }
        } else if (!disable.isEmpty()) {
            if (isFromGo && runnable != null)
                showAlertToNOLockDisabled(activity, runnable);
            else
                showAlertToDisabled(activity);
        }
    }

    /**
     * Returns true when the caller may go on and false when a dialog or settings screen was
     * started and the caller should wait for its result. Before M it checks only overlay and then
     * notification access. From M on, only one step runs per call: ask, then overlay, then write
     * settings, then notification access, then the disabled alert. Example: CAMERA disabled and
     * overlay missing opens the overlay screen first; the disabled alert appears only on a later
     * call, after the other three are granted.
     */
    public static boolean onApplyAllPermissionRequest(Activity context) {
        if (!ATLEAST_M) {
            if (!canDraw(context)) {
                startOverdraw(context);
                return false;
            } else if (!PermissionUtils.hasNotification(context)) {
                PermissionUtils.showNotificationDialog(context);
                return false;
            }
            return true;
        }
        List<String> ask = new ArrayList<>();
        List<String> disable = new ArrayList<>();
        for (String permission : getAllPermissions()) {
            PermissionState state = checkPermission(context, permission);
            if (state == PermissionState.PERMITTED) {
            } else if (state == PermissionState.DISABLE) {
                disable.add(permission);
            } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && (hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) || disable.contains(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) || disable.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            } else {
                ask.add(permission);
            }
        }
        Log.e("DISABLED", "disabled=>" + disable);
        Log.e("ASK", ask.toString());
        if (!ask.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(context, ask.toArray(new String[0]), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_ALL);
                requestPermissionTime = System.currentTimeMillis();
                requestPermissionCounter++;
                return false;
            }
            return true;
        } else if (!canDraw(context)) {
            // startOverdraw returns true when it opened the screen, so the negation returns false
            // ("wait"). If the screen could not be started, it returns true and the flow is not
            // blocked.
            return !startOverdraw(context);
        } else if (!PermissionUtils.canWrite(context)) {
            return !startWrite(context);
        } else if (!PermissionUtils.hasNotification(context)) {
            // If the notification-access screen cannot be started, the method returns true, so the
            // caller is not left waiting for a result that will never arrive.
            try {
                context.startActivityForResult(getIntentForNotificationAccess(context), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_NOTIFICATION);
            } catch (Exception ignored) {
                return true;
            }
            return false;

        } else if (!disable.isEmpty()) {
            showAlertToDisabled(context);
            return false;
        }
        return true;
    }

    /**
     * The search feature needs READ_CONTACTS and write-settings access. Before M both count as
     * held.
     */
    public static boolean hasAllSearchPermission(Activity context) {
        if (!ATLEAST_M) {
            return true;
        }
        String permission = Manifest.permission.READ_CONTACTS;
        if (!hasPermission(context, permission))
            return false;

        return PermissionUtils.canWrite(context);

    }

    /**
     * A disabled contacts permission sends the user to app settings through startAppSetting. That
     * call does nothing when hasAllPermission(activity, true) already holds. Every other state,
     * PERMITTED included, takes the request branch.
     */
    public static void onSearchPermissionRequest(Activity activity) {
        if (!ATLEAST_M) {
            return;
        }
        String[] permission = new String[]{Manifest.permission.READ_CONTACTS};
        boolean disable = PermissionUtils.checkPermission(activity, permission[0]) == PermissionUtils.PermissionState.DISABLE;
        if (disable) {
            startAppSetting(activity);
        } else {
            requestPermissions(activity, permission, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_SEARCH);
        }
    }

    /**
     * Layout and view ids come from the widget module's R, while strings come from another
     * module's R. With a runnable, the cancel button reads as not-now and runs the runnable after
     * dismissing; without one, it reads as cancel and only dismisses. OK opens notification access
     * for a result and dismisses even if starting fails. The dialog is posted to the UI thread
     * only while the activity is not finishing.
     */
    public static void showNotificationDialog(Activity activity, Runnable runnable) {
        Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the inflated layout supply the whole visible
        // dialog shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_notification_layout, null);

        dialog.setContentView(view);
        TextView cancel = view.findViewById(R.id.dialog_cancel);
        cancel.setText(runnable == null ? com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel
                : com.welrovan.smart.android.beta.snakegame.R.string.btn_not_now);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (runnable != null)
                runnable.run();
        });
        view.findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            try {
                activity.startActivityForResult(getIntentForNotificationAccess(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_NOTIFICATION);
            } catch (Exception ignored) {
            }
            dialog.dismiss();
        });
        if (!activity.isFinishing())
            activity.runOnUiThread(() -> dialog.show());
    }

    /**
     * Same dialog as the overload above, but cancel only dismisses, and it is posted for showing
     * without checking whether the activity is finishing.
     */
    public static void showNotificationDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_notification_layout, null);
        dialog.setContentView(view);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            try {
                activity.startActivityForResult(getIntentForNotificationAccess(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_NOTIFICATION);
            } catch (Exception ignored) {
            }
            dialog.dismiss();
        });
        activity.runOnUiThread(() -> dialog.show());
    }

    /**
     * Below 5.1 it returns the generic listener-settings action with no extras. From 11 on it uses
     * the per-listener detail screen, naming the component by its flattened package/class string.
     * The remaining versions use the listener-settings action. Every returned intent from 5.1 on
     * also carries the fragment-argument extras.
     */
    public static Intent getIntentForNotificationAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        }
        ComponentName componentName = new ComponentName(context,
                "com.welrovan.smart.android.beta.screenlock.NLService");
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // This literal and the extra key below have the same values as the platform Settings
            // constants added in 11. They are written as strings here.
            String ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS = "android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS";
            intent = new Intent(ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS);
            String EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME = "android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME";
            intent.putExtra(EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME, componentName.flattenToString());
        } else {
            // This literal equals Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, the constant
            // used in the pre-5.1 branch.
            String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
            intent = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
        }

        String EXTRA_FRAGMENT_ARG_KEY = ":settings:fragment_args_key";

        // Highlights this app's listener entry in the settings screen
        final String showFragmentArgumentsName = ":settings:show_fragment_args";
        final Bundle fragmentArguments = new Bundle();
        // The package/class string has the same form as componentName.flattenToString(). It is put
        // both straight on the intent and inside the Bundle under the show-fragment-args key.
        String cn = context.getPackageName() + "/" + componentName.getClassName();
        intent.putExtra(":settings:fragment_args_key", cn);
        fragmentArguments.putString(EXTRA_FRAGMENT_ARG_KEY, cn);
        intent.putExtra(showFragmentArgumentsName, fragmentArguments);

        // setFlags replaces any earlier flags. The settings screen is kept out of the back stack
        // and the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * Requires READ_PHONE_STATE, overlay and write-settings access. Unlike canDrawLock, it does
     * not look at notification access.
     */
    public static boolean hasLockerPermissionEnabled(Context context) {
        if (hasLockerPermission(context)) {
            if (canDraw(context) && PermissionUtils.canWrite(context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Before M, returns true. From M on, the lock screen's runtime requirement is READ_PHONE_STATE
     * alone.
     */
    public static boolean hasLockerPermission(Context context) {
        if (!ATLEAST_M) {
            return true;
        }
        String permission = Manifest.permission.READ_PHONE_STATE;
        return PermissionUtils.hasPermission(context, permission);
    }

    /**
     * From M on, requires READ_PHONE_STATE, overlay, write-settings and notification access.
     * Before M, only overlay and notification access count, because write settings and runtime
     * grants need no user action there.
     */
    public static boolean canDrawLock(Context context) {
        boolean canDraw = canDraw(context);
        boolean hasNotification = hasNotification(context);
        if (!ATLEAST_M) {
            return canDraw && hasNotification;
        }
        String permission = Manifest.permission.READ_PHONE_STATE;
        if (!PermissionUtils.hasPermission(context, permission))
            return false;
        return canDraw && PermissionUtils.canWrite(context) && hasNotification;
    }

    /**
     * Reached only from the positive buttons of the two lock-screen alerts. Before M it opens the
     * overlay screen or, failing that step, another lock-screen alert. From M on it does exactly
     * one step per call, so the caller must invoke it again after each result to move on.
     */
    private static void onApplyLockerPermission(Activity context) {
        if (!ATLEAST_M) {
            if (!canDraw(context)) {
                startOverdraw(context);
            } else if (!PermissionUtils.hasNotification(context)) {
                PermissionUtils.showAlertForLockScreenOther(context);
            }
            return;
        }

        // The three special-access flags are read before the runtime state, and they are not read
        // again after a request starts in this call.
        boolean has1 = canDraw(context);
        boolean has4 = PermissionUtils.canWrite(context);
        boolean has7 = PermissionUtils.hasNotification(context);
        List<String> ask = new ArrayList<>();
        List<String> disable = new ArrayList<>();
        String permission = Manifest.permission.READ_PHONE_STATE;
        // Only DISABLE reaches the disabled list; PERMITTED leaves both lists empty.
        PermissionState state = PermissionUtils.checkPermission(context, permission);
        if (state == PermissionState.NEVER_ASKED || state == PermissionState.DENIED) {

            ask.add(permission);

        } else if (state == PermissionState.DISABLE) {
            disable.add(permission);
        }

        if (!ask.isEmpty()) {
            requestPermissions(context, ask.toArray(new String[0]), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_LOCK);
            requestPermissionTime = System.currentTimeMillis();
            requestPermissionCounter++;
        } else if (!has1) {
            startOverdraw(context);
        } else if (!has4) {
            startWrite(context);
        } else if (!has7) {
            try {
                context.startActivityForResult(getIntentForNotificationAccess(context), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_NOTIFICATION);
            } catch (Exception ignored) {
            }
        } else if (!disable.isEmpty()) {
            // Reached only when every special access is held and READ_PHONE_STATE is disabled.
            // startAppSetting still returns without opening anything if hasAllPermission(context,
            // true) holds.
            startAppSetting(context);
        }
    }

    /**
     * Returns at once when canDrawLock already holds. Continue runs the stepwise locker flow;
     * cancel only closes. create() runs on the calling thread, because a bound method reference
     * evaluates its receiver immediately; only show() is posted to the UI thread, and only while
     * the activity is alive.
     */
    public static void showAlertForLockScreen(Activity activity) {
        if (canDrawLock(activity))
            return;
        String title = activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_title_lockscreen);
        String message = activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_msg_lockscreen_first);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_continue, (dialog, which) -> {
                    onApplyLockerPermission(activity);
                })
                .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel, null);
        if (!activity.isFinishing() && !activity.isDestroyed())
            activity.runOnUiThread(builder.create()::show);
    }

    /**
     * The title joins two strings with a space. Continue opens app settings through
     * startAppSetting, which does nothing when hasAllPermission(activity, true) holds, and then
     * dismisses.
     */
    public static void showAlertForLocation(Activity activity) {
        String title = activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_title) + " "
                + activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_location);
        String message = activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_location);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_continue, (dialog, which) -> {
                    PermissionUtils.startAppSetting(activity);
                    dialog.dismiss();
                })
                .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel, null);
        if (!activity.isFinishing() && !activity.isDestroyed())
            activity.runOnUiThread(builder.create()::show);
    }

    /**
     * Shown only while overlay drawing is missing. Continue opens the overlay screen through
     * startOverdraw.
     */
    public static void showAlertForLockScreenOverlay(Activity activity) {
        if (canDraw(activity))
            return;
        String title = activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_overlay);
        String message = activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_msg_lockscreen_overlay);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_continue, (dialog, which) -> {
                    PermissionUtils.startOverdraw(activity);
                    dialog.dismiss();
                })
                .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel, null);
        if (!activity.isFinishing() && !activity.isDestroyed())
            activity.runOnUiThread(builder.create()::show);
    }

    /**
     * Shown only while write-settings access is missing. Continue opens its settings screen
     * through startWrite.
     */
    public static void showAlertForLockScreenWrite(Activity activity) {
        if (PermissionUtils.canWrite(activity))
            return;
        String title = activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_writesetting);
        String message = activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_msg_lockscreen_write);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_continue, (dialog, which) -> {
                    PermissionUtils.startWrite(activity);
                    dialog.dismiss();
                })
                .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel, null);
        if (!activity.isFinishing() && !activity.isDestroyed())
            activity.runOnUiThread(builder.create()::show);
    }

    /**
     * Offers only a continue button, which opens app details through openSetting with no
     * permission check. The dialog can still be closed by back or by touching outside it.
     */
    public static void showAlertToDisabled(Activity activity) {
        String message = activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_msg_all);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_title_other)
                .setMessage(message)
                .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_continue, (dialog, which) -> {
                    openSetting(activity);
                });
        if (!activity.isFinishing() && !activity.isDestroyed())
            activity.runOnUiThread(builder.create()::show);
    }

    /**
     * Same as showAlertToDisabled, plus Skip, which runs the runnable, and cancel. The runnable
     * must not be null; the NoLock request only calls this when it has one.
     */
    public static void showAlertToNOLockDisabled(Activity activity, Runnable runnable) {
        String message = activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_msg_all);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_title_other)
                .setMessage(message)
                .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_continue, (dialog, which) -> {
                    openSetting(activity);
                })
                .setNeutralButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_skip, (dialog, which) -> {
                    runnable.run();
                })
                .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel, null);
        if (!activity.isFinishing() && !activity.isDestroyed())
            activity.runOnUiThread(builder.create()::show);
    }

    /**
     * Same gate and continue action as showAlertForLockScreen, but with a different message and an
     * explicit dismiss after starting the locker flow.
     */
    public static void showAlertForLockScreenOther(Activity activity) {
        if (canDrawLock(activity))
            return;
        String title = activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_title_lockscreen);
        String message = activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_msg_lockscreen);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_continue, (dialog, which) -> {
                    onApplyLockerPermission(activity);
                    dialog.dismiss();
                })
                .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel, null);
        if (!activity.isFinishing() && !activity.isDestroyed())
            activity.runOnUiThread(builder.create()::show);
    }

    /**
     * Does nothing before M or when write-settings access is already held. Unlike the other
     * alerts, it is created and shown directly on the calling thread, with no check that the
     * activity is finishing.
     */
    public static void showWriteSettingsAlert(Activity activity) {
        if (!ATLEAST_M) {
            return;
        }
        if (PermissionUtils.canWrite(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_writesetting)
                .setMessage(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_msg_search_write)
                .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_continue, (dialog, which) -> {
                    startWrite(activity);
                })
                .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_not_now, null)
                .create()
                .show();
    }

    /**
     * Posts a notification that opens the overlay permission screen when tapped. From O on, the
     * channel id comes from WelcomeWizard.getNotificationChannelId. When no overlay screen
     * resolves, the notification is posted without a tap action. Any exception is dropped, so a
     * failure shows nothing.
     */
    public static void showAlertNotificationDrawPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            try {
                NotificationCompat.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channel = "_set_permission_channel";
                    channel = WelcomeWizard.getNotificationChannelId(context.getApplicationContext(), channel, "Permission Alert");
                    builder = new NotificationCompat.Builder(context, channel);
                } else {
                    builder = new NotificationCompat.Builder(context);
                }
                builder.setAutoCancel(true);
                builder.setContentText(context.getString(com.welrovan.smart.android.beta.snakegame.R.string.perm_notification_content));
                builder.setContentTitle(context.getString(com.welrovan.smart.android.beta.snakegame.R.string.perm_notification_title));
                builder.setSmallIcon(com.welrovan.smart.android.beta.snakegame.R.mipmap.ic_launcher_home);

                Intent intent = getScreenOverlayIntent(context);
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From 12 on, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
                    // joined with FLAG_CANCEL_CURRENT there. Older versions use
                    // FLAG_UPDATE_CURRENT.
                    builder.setContentIntent(PendingIntent.getActivity(context, 41, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
                }
                Notification notification = builder.build();
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed notification id means repeated calls replace the same notification
                // instead of stacking new ones.
                mNotificationManager.notify(237, notification);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * On M and up it first tries the platform overlay screen for this package, keeping it only if
     * some activity resolves it. Otherwise it falls back to the manufacturer builder, whose result
     * is kept only if resolvable, with its flags replaced. It returns null when neither resolves.
     * Example: an M+ device that resolves the platform action returns that intent, and the
     * manufacturer builder never runs.
     */
    public static Intent getScreenOverlayIntent(Context context) {
        Intent getOverlayPermissionIntent = null;
        if (ATLEAST_M) {
            getOverlayPermissionIntent = getOverayIntentMarshMallow(context);
            if (!isCallable(context, getOverlayPermissionIntent)) {
                getOverlayPermissionIntent = null;
            }
        }
        if (getOverlayPermissionIntent == null) {
            getOverlayPermissionIntent = getOverlayIntentOther(context);
            if (isCallable(context, getOverlayPermissionIntent)) {
                getOverlayPermissionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            } else {
                getOverlayPermissionIntent = null;
            }
        }
        return getOverlayPermissionIntent;
    }

    /**
     * Shows at most one alert, for the first missing item in the order overlay, write settings,
     * notification access. The callback is passed only to the notification dialog, as its not-now
     * action.
     */
    public static void openOtherPermissionAlert(Activity activity, Runnable permissionResumeCallBack) {
        if (!PermissionUtils.canDraw(activity)) {
            PermissionUtils.showAlertForLockScreenOverlay(activity);
        } else if (!PermissionUtils.canWrite(activity)) {
            PermissionUtils.showWriteSettingsAlert(activity);
        } else if (!PermissionUtils.hasNotification(activity)) {
            PermissionUtils.showNotificationDialog(activity, permissionResumeCallBack);
        }
    }

    /**
     * The package: URI opens the overlay toggle for this app only, not the list of all apps.
     */
    public static Intent getOverayIntentMarshMallow(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;

    }

    /**
     * Same form as the overlay intent, for the write-settings toggle of this app.
     */
    public static Intent getWriteSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;

    }

    /**
     * Targets this app's details page. If building the URI throws, it returns the same action with
     * no data and no flags.
     */
    public static Intent getAppSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            return intent;
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            return intent;
        }
    }

    /**
     * Returns false when overlay drawing is already held or the screen could not be started; any
     * exception while starting, including one from a null intent, ends up as false. True means the
     * caller should wait for the result under the overlay code.
     */
    public static boolean startOverdraw(Activity activity) {
        if (canDraw(activity)) return false;
        try {
            activity.startActivityForResult(getScreenOverlayIntent(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_OVERLAY);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Same contract as startOverdraw, for the write-settings screen under its own request code.
     */
    public static boolean startWrite(Activity activity) {
        if (PermissionUtils.canWrite(activity))
            return false;
        try {
            activity.startActivityForResult(PermissionUtils.getWriteSettingsIntent(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_WRITE);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Skips opening settings when hasAllPermission(activity, true) holds, which includes overlay,
     * write-settings and notification access as well as the runtime permissions.
     */
    public static boolean startAppSetting(Activity activity) {
        if (PermissionUtils.hasAllPermission(activity, true))
            return false;
        try {
            activity.startActivityForResult(PermissionUtils.getAppSettings(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_APPSETTING);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * True only when the search-permission setting, read with a default of true, is on and
     * contacts or write-settings access is missing.
     */
    public static boolean showSearch(Activity context) {

        if (SearchSettings.get().getBool("show_search_permission", true))
            if (!PermissionUtils.hasAllSearchPermission(context)) {
                return true;
            }
        return false;
    }

    /**
     * An immutable pair of string and drawable resource ids, used as the header row of one section
     * in the read-more dialog.
     */
    private static class Permission {
        public final @StringRes
        int textId;
        public final @DrawableRes
        int iconId;

        public Permission(@StringRes int textId, @DrawableRes int iconId) {
            this.textId = textId;
            this.iconId = iconId;
        }

    }

    /**
     * Builds an expandable list that explains each permission, then shows it in an alert. Sections
     * go in this order: storage (only below 13, and it starts expanded), phone, location,
     * contacts, camera, overlay, write settings. Continue calls requestSplashPermissions, Skip
     * calls start, and cancel only closes.
     */
    public static void showReadMoreDialog(Activity activity, SplashCallback callback) {
        LayoutInflater inflater = activity.getLayoutInflater();

        final View view = inflater.inflate(R.layout.inclide_layout_permission, null);
        ExpandableLayout el = view.findViewById(R.id.el);
        // A parent row shows the header text, icon and an arrow that matches the expanded state. A
        // child row shows one string resource. updateState redraws only the arrow when a section
        // is toggled.
        el.setRenderer(R.layout.layout_parent_perm, R.layout.layout_child_perm, new ExpandableLayout.Renderer<Permission, Integer>() {
            @Override
            public void renderParent(View view, Permission model, boolean isExpanded, int parentPosition) {

                ((TextView) view.findViewById(R.id.tvParent)).setText(model.textId);
                ((ImageView) view.findViewById(R.id.icon)).setImageResource(model.iconId);
                view.findViewById(R.id.arrow).setBackgroundResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);

            }

            @Override
            public void renderChild(View view, Integer model, int parentPosition) {
                ((TextView) view.findViewById(R.id.tvChild)).setText(model.intValue());


            }

            @Override
            public void updateState(int parentPosition, boolean isExpanded, View view) {
                view.findViewById(R.id.arrow).setBackgroundResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
            }

        });

        // One variable is reused, but each addSection gets a new Section object, so earlier
        // sections are not overwritten.
        ExpandableLayout.Section<Permission, Integer> section;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            section = new ExpandableLayout.Section<>();
            section.parent = new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_storage, R.drawable.ic_folder_black_24dp);
            section.children = com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_storage;
            section.expanded = true;
            el.addSection(section);
        }

        section = new ExpandableLayout.Section<>();
        section.parent = new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_phone, R.drawable.ic_call_black_24dp);
        section.children = com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_phone;
        el.addSection(section);

        section = new ExpandableLayout.Section<>();
        section.parent = new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_location, R.drawable.ic_place_black_24dp);
        section.children = com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_location;
        el.addSection(section);

        section = new ExpandableLayout.Section<>();
        section.parent = new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_contact, R.drawable.ic_contacts_black_24dp);
        section.children = com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_contact;
        el.addSection(section);

        section = new ExpandableLayout.Section<>();
        section.parent = new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_camera, R.drawable.ic_camera_alt_black_24dp);
        section.children = com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_camera;
        el.addSection(section);

        section = new ExpandableLayout.Section<>();
        section.parent = new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_overlay, R.drawable.ic_layers_black_24dp);
        section.children = com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_overlay;
        el.addSection(section);

        section = new ExpandableLayout.Section<>();
        section.parent = new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_writesetting, R.drawable.ic_settings_applications_black_24dp);
        section.children = com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_writesetting;
        el.addSection(section);


        // The dialog is built on the calling thread, and only show() is posted to the UI thread.
        // There is no check that the activity is finishing.
        activity.runOnUiThread(new AlertDialog.Builder(activity)
                .setView(view)
                .setTitle(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_title)
                .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_continue, (dialog, which) -> {
                    callback.requestSplashPermissions();

                })
                .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel, null)
                .setNeutralButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_skip, (dialog, which) -> {
                    callback.start();
                })
                .create()::show);
    }

    /**
     * Request codes passed to startActivityForResult and requestPermissions by the methods above.
     * An activity implementing this interface receives those results through the two callbacks.
     */
    public interface IOnPermissionActivity {
        int REQUEST_CODE_PERMISSIONS_LOCATION = 985;
        int REQUEST_CODE_PERMISSIONS_WALL = 986;
        int REQUEST_CODE_PERMISSIONS_ALL = 987;
        int REQUEST_CODE_PERMISSIONS_SEARCH = 988;
        int REQUEST_CODE_PERMISSIONS_LOCK = 989;
        int REQUEST_CODE_PERMISSIONS_NOTIFICATION_LOCK = 990;
        int REQUEST_CODE_PERMISSIONS_CHECK = 991;
        int REQUEST_CODE_PERMISSIONS_POST_NOTY = 992;
        int REQUEST_CODE_PERMISSIONS_OVERLAY = 993;
        int REQUEST_CODE_PERMISSIONS_WRITE = 994;
        int REQUEST_CODE_PERMISSIONS_APPSETTING = 997;
        int REQUEST_CODE_PERMISSIONS_NOTIFICATION = 996;
        int REQUEST_CODE_PERMISSIONS_ALL_NOLOCK = 987;


        boolean onActivityResultHandle(int requestCode, int resultCode, Intent data);

        boolean onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Always checks through the application context. On M and up the answer comes from
     * canDrawOverlays. Below M the op is checked by reflection; outside an incoming binder call,
     * Binder.getCallingUid() is the app's own uid. MODE_ALLOWED gives true, and any reflection
     * failure also gives true, so drawing is assumed allowed.
     */
    public static boolean canDraw(Context context) {
        Context appContext = context.getApplicationContext();
        if (ATLEAST_M) {
            return PermissionUtils.canDrawOverlays(appContext);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AppOpsManager manager = (AppOpsManager) appContext.getSystemService(Context.APP_OPS_SERVICE);

            try {
                // 24 is the system alert window app op
                Method dispatchMethod = AppOpsManager.class.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                dispatchMethod.setAccessible(true);
                int mode = (int) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(), appContext.getPackageName());

                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            Intent intent = PermissionUtils.getScreenOverlayIntent(context);
            return intent == null;
        }
    }

    /**
     * Compares Build.MANUFACTURER without regard to case against five names and delegates to the
     * matching builder. Any other manufacturer gets null. The returned intent is not checked here;
     * getScreenOverlayIntent filters it with isCallable.
     */
    public static Intent getOverlayIntentOther(Context context) {
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Huawei"))
            return Huawei.overlay(context);
        else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("meizu"))
            return Meizu.getOverlay(context);
        else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("oppo"))
            return Oppo.getOverlay();
        else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
            return Xiaomi.getOverlay(context);
        else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("zte"))
            return ZTE.getOverlay();
        else
            return null;
    }

    /**
     * Null gives false. Otherwise it returns true when at least one activity matches with
     * MATCH_DEFAULT_ONLY, so only activities that accept CATEGORY_DEFAULT count.
     */
    public static boolean isCallable(Context context, Intent intent) {
        if (intent == null) return false;

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        return list != null && list.size() > 0;
    }

    /**
     * Overlay-screen intents for one manufacturer, chosen by a version string read from a system
     * property.
     */
    public static class Huawei {
        /**
         * Maps the three known prefixes to the short codes e3, e4 and e5 and returns any other
         * value as read. That includes "1.0", which getVersion returns when the property cannot be
         * read.
         */
        public static String getEmui() {
            String emuiVersion = getVersion("ro.build.version.emui");

            if (emuiVersion.startsWith("EmotionUI_3"))
                return "e3";
            if (emuiVersion.startsWith("EmotionUI_4"))
                return "e4";
            if (emuiVersion.startsWith("EmotionUI_5"))
                return "e5";

            return emuiVersion;
        }


        /**
         * An explicit component in the system manager package, built without checking whether it
         * exists.
         */
        public static Intent startupListIntent() {
            Intent intent = new Intent();
            intent.setPackage("com.huawei.systemmanager");
            intent.setClassName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            return intent;
        }

        private static Intent perIntent() {
            Intent intent = new Intent();
            intent.setPackage("com.huawei.systemmanager");
            intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            return intent;
        }

        /**
         * The system manager's launch intent, or null when that package has no launcher activity
         * or is not installed.
         */
        private static Intent systemMngrIntent(Context context) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
            if (null == intent) {
                return null;
            }
            return intent;
        }

        /**
         * e3 opens the system manager app. "1.0", the getVersion fallback, opens this app's
         * details page. Every other value opens the permission manager activity. Example: a value
         * starting with the version-4 prefix maps to e4, which has no case of its own and so goes
         * to the default.
         */
        public static Intent overlay(Context context) {
            switch (getEmui()) {
                case "e3":
                    return systemMngrIntent(context);
                case "1.0":
                    return getAppSettings(context);
                case "e5":
                default:
                    return perIntent();
            }
        }
    }

    /**
     * An action intent that carries this app's package name as an extra, with the default category
     * so isCallable can match it.
     */
    public static class Meizu {

        public static Intent getOverlay(Context context) {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", context.getPackageName());
            return intent;
        }
    }

    /**
     * Only a version property starting with "V3" yields the float-window list activity. Every
     * other value returns null, which getScreenOverlayIntent turns into no overlay intent at all.
     */
    public static class Oppo {
        public static Intent getOverlay() {
            String opporomversion = getVersion("ro.build.version.opporom");
            if (opporomversion.startsWith("V3")) {
                Intent intent = new Intent();
                intent.setClassName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity");
                return intent;
            } else
                return null;

        }
    }

    /**
     * Only "V5" opens the app details page. "V8" and every other value, including the "1.0"
     * fallback, use the permission editor action.
     */
    public static class Xiaomi {

        public static Intent getOverlay(Context context) {
            String miuiVersion = getVersion("ro.miui.ui.version.name");
            switch (miuiVersion) {
                case "V5":
                    return appInfoDetail(context);
                case "V8":
                    return permEditor(context);
                default:
                    return permEditor(context);
            }
        }

        public static Intent appInfoDetail(Context context) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            return intent;
        }

        private static Intent permEditor(Context context) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.addFlags(0);
            intent.putExtra("extra_pkgname", context.getPackageName());
            return intent;
        }
    }

    /**
     * An action-only intent with no package extra. Whether anything handles it is left to
     * isCallable.
     */
    public static class ZTE {
        public static Intent getOverlay() {
            Intent intent = new Intent();
            intent.setAction("com.zte.heartyservice.intent.action.startActivity.PERMISSION_SCANNER");
            return intent;
        }
    }

    /**
     * checkPermission returns four of these values. PERMITTED means granted (or running before M),
     * DISABLE means flagged in preferences after a do-not-ask refusal, DENIED means a rationale is
     * showing, and NEVER_ASKED covers every other ungranted case.
     */
    public enum PermissionState {
        NEVER_ASKED,
        DENIED,
        DISABLE,
        PERMITTED,
        ALLOWED_ONCE,
    }

    /**
     * Reads a system property through reflection on the SystemProperties class. The Class object
     * is passed as the receiver, which a static method ignores. Any failure returns "1.0", and the
     * Huawei.overlay switch treats that value as its own case.
     */
    public static String getVersion(String key) {
        String result;

        try {
            @SuppressLint("PrivateApi") Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            result = (String) (get.invoke(c, key));

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            result = "1.0";
        } catch (Exception ignore) {
            result = "1.0";
        }
        return result;
    }

    public static void onApplyAllPermissionRequestNoLock(Activity activity) {
    }

    /**
     * The read-more dialog calls requestSplashPermissions from its continue button and start from
     * its skip button.
     */
    public interface SplashCallback {

        boolean isRequestedOnce();

        void requestSplashPermissions();

        void start();

    }
}
