/*
 * Maps integer action codes, such as those chosen for launcher gestures, to launcher behaviour.
 * onAction carries out one code through a LauncherGestureCallback supplied by the host activity
 * and reports whether it was handled. Locking the screen needs this app's DeviceAdminReceiver to
 * be an active device admin; the two static helpers check and remove that grant through
 * DevicePolicyManager, and when the grant is missing onAction shows a dialog that leads to the
 * system admin request. Notification panels are opened by reflection on StatusBarManager.
 */
package com.welrovan.smart.android.beta.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welrovan.smart.android.beta.lock.DeviceAdminReceiver;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.wizard.CustomToast;

public class LauncherAction {
    /**
     * Codes accepted by onAction; ACTION_NONE and any code without a case return false.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_LOCK = 1;
    public static final int ACTION_BOOST = 2;
    public static final int ACTION_OPEN_SEARCH = 3;
    public static final int ACTION_SHOWAPPS = 4;
    public static final int ACTION_NOTIFICATION = 5;
    public static final int ACTION_THEME = 6;
    public static final int ACTION_SETTINGS = 7;
    public static final int ACTION_SHOWMENU = 8;
    public static final int ACTION_SYSTEM_SETTINGS = 9;
    public static final int ACTION_WALLPAPER = 10;
    public static final int ACTION_NOTIFICATION_SWITCH = 11;

    /**
     * Any exception, such as a missing service, is swallowed and reported as false.
     */
    public static boolean isDeviceAdminEnabled(Context context) {
        boolean active = false;
        try {
            DevicePolicyManager mDPM = (DevicePolicyManager) context
                    .getSystemService(Context.DEVICE_POLICY_SERVICE);
            active = mDPM.isAdminActive(new ComponentName(context,
                    DeviceAdminReceiver.class));
        } catch (Exception e) {
        }
        return active;
    }

    /**
     * True only when the receiver was active and removeActiveAdmin returned without throwing; when
     * it was not active nothing is changed and false is returned.
     */
    public static boolean setDeviceAdminDeactivated(Context context) {
        boolean success = false;
        try {
            DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName RECEIVER = new ComponentName(context, DeviceAdminReceiver.class);
            if (mDPM.isAdminActive(RECEIVER)) {
                mDPM.removeActiveAdmin(RECEIVER);
                success = true;
            }
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public static boolean onAction(int action, final LauncherGestureCallback callback) {
        // In overview mode every action is ignored and reported as unhandled.
        if(callback == null || callback.isInOverviewMode()){
            return false;
        }
        switch(action) {
            case ACTION_LOCK:
                // Locks at once when admin is granted; if it is not granted or lockNow throws,
                // control falls through to ask for the grant.
                if (isDeviceAdminEnabled(callback.activity())) {
                    try {
                        DevicePolicyManager mDPM = (DevicePolicyManager) callback.activity()
                                .getSystemService(Context.DEVICE_POLICY_SERVICE);
                        mDPM.lockNow();
                        return true;
                    } catch (Exception e) {
                    }
                }
                // The allow button opens the system screen for activating DeviceAdminReceiver,
                // with an explanation text, and request code 12 identifies its result in the
                // activity. The action counts as handled once the dialog is shown, even though the
                // screen was not locked.
                AlertDialog alertDialog = new AlertDialog.Builder(callback.activity()).setTitle(R.string.pref_dm_alert_title).setMessage(R.string.pref_dm_alert_message)
                        .setPositiveButton(R.string.btn_allow, (dialog, which) -> {
                            try {
                                Intent intent = new Intent(
                                        DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                intent.putExtra(
                                        DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                        callback.activity().getString(R.string.pref_dm_explanation));
                                intent.putExtra(
                                        DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                        new ComponentName(callback.activity(),
                                                DeviceAdminReceiver.class));
                                callback.activity().startActivityForResult(intent, 12);
                                new CustomToast.Builder(callback.activity())
                                        .setMessage(R.string.toast_device_admin_required)
                                        .center().show();

                            } catch (Exception e) {
                            }
                        }).create();
                alertDialog.show();
                return true;
            case ACTION_BOOST:
                callback.boost("Gesture");
                return true;
            case ACTION_OPEN_SEARCH:
                callback.openSearch("Gesture");
                return true;
            case ACTION_SHOWAPPS:
                callback.showAppDrawer();
                return true;
            case ACTION_NOTIFICATION:
                try {
                    // StatusBarManager is reached by reflection on the "statusbar" service; if the
                    // class, method or call fails, the action returns false.
                    Class.forName("android.app.StatusBarManager").getMethod("expandNotificationsPanel").invoke(callback.activity().getSystemService("statusbar"));
                    return true;
                } catch (Exception ignored) {}
                return false;
            case ACTION_NOTIFICATION_SWITCH:
                try {
                    // Same reflective path as ACTION_NOTIFICATION, but opening the quick settings
                    // panel.
                    Class.forName("android.app.StatusBarManager").getMethod("expandSettingsPanel").invoke(callback.activity().getSystemService("statusbar"));
                    return true;
                } catch (Exception ignored) {}
                return false;
            case ACTION_THEME:
                // "Gesture" is passed as the source to every callback method that takes one.
                callback.startThemesActivity("Gesture");
                return true;
            case ACTION_WALLPAPER:
                callback.startWallpaper("Gesture");
                return true;
            case ACTION_SETTINGS:
                callback.startLauncherSettings("Gesture");
                return true;
            case ACTION_SYSTEM_SETTINGS:
                callback.startSettings();
                return true;
            case ACTION_SHOWMENU:
                callback.showMenu("Gesture");
                // This case returns true once the menu is shown, like the other handled actions.
                return true;
        }
        return false;
    }

    /**
     * Implemented by the host to carry out the actions; activity() supplies the context used for
     * services, dialogs and reflection.
     */
    public interface LauncherGestureCallback {
        boolean isInOverviewMode();
        Activity activity();
        void boost(String from);
        void openSearch(String from);
        void showAppDrawer();
        void onNotificationAccess(int action);
        void startThemesActivity(String from);
        void startWallpaper(String from);
        void startLauncherSettings(String from);
        void startSettings();
        void showMenu(String from);
        Class<? extends Activity> getActivityClass();
        void openSearchSettings(String text);
    }
}
