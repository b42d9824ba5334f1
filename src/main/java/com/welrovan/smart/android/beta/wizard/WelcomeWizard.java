/*
 * Runs the start-of-session prompts that push the user to make this launcher the default home and
 * to enable notifications. onLoadComplete runs on each load, updates launch counters in the
 * "UserConfig" SharedPreferences and shows at most one prompt, delegating the dialogs to
 * DialogUtils. showNotification posts or clears a set-default reminder under notification id 234
 * on a channel it creates on demand. The time gaps come from the stored "last_launch_time" and
 * "last_notification_time" values.
 */
package com.welrovan.smart.android.beta.wizard;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.welrovan.smart.android.beta.config.HomeUtils;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.utils.Tool;

public class WelcomeWizard {

    /**
     * Creates the channel only when none with this id exists, then returns the id unchanged. An
     * existing channel keeps its earlier settings, so changing the sound or visibility here has no
     * effect once the channel exists. The channel is silent and uses private lock-screen
     * visibility. NotificationChannel needs API 26.
     */
    public static String getNotificationChannelId(Context context, String channelId, String name){
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id of the channel.
        String id = channelId;
        // The user-visible name of the channel.
        String name1 = name;
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        if (mNotificationManager.getNotificationChannel(id) == null) {
            NotificationChannel mChannel = new NotificationChannel(id, name1, importance);
            mChannel.setSound(null, null);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            mNotificationManager.createNotificationChannel(mChannel);
        }
        return id;
    }

    /**
     * Same as getNotificationChannelId, except that the channel's lock-screen visibility is
     * secret, so its notifications do not appear on the lock screen.
     */
    public static String getNotificationDefaultChannelId(Context context, String channelId, String name){
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id of the channel.
        String id = channelId;
        // The user-visible name of the channel.
        String name1 = name;
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        if (mNotificationManager.getNotificationChannel(id) == null) {
            NotificationChannel mChannel = new NotificationChannel(id, name1, importance);
            mChannel.setSound(null, null);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            mNotificationManager.createNotificationChannel(mChannel);
        }
        return id;
    }

    /**
     * Posts the set-default reminder, or removes it by the same id 234 once the launcher is the
     * default. Repeated calls therefore keep one notification in step with the home setting. Any
     * failure while building or posting is only printed.
     */
    public static void showNotification(Activity activity, Class<?> activityClass) {
        if (HomeUtils.isDefaultSet(activity)) {
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(234);
            return;
        }
        try {
            NotificationCompat.Builder mBuilder;
            // From Android O on, a notification needs an existing channel, so the channel is
            // created first; older builders take no channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = getNotificationDefaultChannelId(activity,
                        "set_default_channel", "Set Default Reminder");
                mBuilder = new NotificationCompat.Builder(activity, NOTIFICATION_CHANNEL_ID);
            } else {
                mBuilder = new NotificationCompat.Builder(activity);
            }
            mBuilder.setContentTitle(activity.getString(R.string.setting_title_home));
            mBuilder.setContentText(activity.getString(R.string.dialog_setdefault_message));
            mBuilder.setSmallIcon(R.mipmap.ic_notification);
            // Tapping the notification brings an existing activityClass instance to the front,
            // with extra "setDefault" = 1.
            Intent i = new Intent(activity, activityClass);
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra("setDefault", 1);
            // API 31 and later require an explicit mutability flag, so FLAG_IMMUTABLE is added and
            // any existing intent is cancelled and replaced. Older versions update the existing
            // intent in place. Request code 3 identifies which PendingIntent is matched.
            int flag = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 3, i, flag);
            mBuilder.setContentIntent(pendingIntent);
            Notification notification = mBuilder.build();
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(234, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called after the launcher finishes loading. It returns false only on the very first launch
     * while the launcher is not the default home, and true otherwise. The counter and timestamp
     * are read before the new values are written, so time holds the previous launch.
     */
    public static boolean onLoadComplete(final LauncherAction.LauncherGestureCallback callback) {
        final Activity activity = callback.activity();
        SharedPreferences prefs = activity.getSharedPreferences(
                "UserConfig", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        long launchCount = prefs.getLong("launch_count", 0);
        long time = prefs.getLong("last_launch_time", 0);
        editor.putLong("last_launch_time", System.currentTimeMillis());
        editor.putLong("launch_count", launchCount + 1);
        editor.apply();
        // Example: launch_count 0 and no default home returns false with nothing shown.
        // launch_count 4, no default home and a previous launch 20 minutes ago exceeds 900,000 ms,
        // so the default dialog is shown.
        if (launchCount == 0 && !HomeUtils.isDefaultSet(activity)) {
            //first time launched app
            return false;
        }
        //if app not default and > 15 min from app last launched then show default dialog
        if (launchCount > 0 && !HomeUtils.isDefaultSet(activity) && (System.currentTimeMillis() - time) > 15 * 60 * 1000) {
            DialogUtils.showDefaultDialog(activity, callback.getActivityClass());
        }else{
            // This branch also runs when the launcher is already the default home. On Android 13+,
            // the permission request can recur every 4 hours (14,400,000 ms). The notification
            // dialogs share that timestamp and wait 5 days (432,000,000 ms, within int range).
            long notifyTime = prefs.getLong("last_notification_time", 0);
            if (System.currentTimeMillis() - notifyTime > 4 * 60 * 60 * 1000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && !PermissionUtils.hasPermission(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                PermissionUtils.onApplyPostNotificationPermission(activity);
                editor.putLong("last_notification_time", System.currentTimeMillis()).apply();
                return true;
            }
            // The system-level check comes first, so without notification access the lock variant
            // is shown. The simpler dialog appears only when access exists but the LockSetting
            // flag is off.
            if(System.currentTimeMillis() - notifyTime > 5 * 24 * 60 * 60 * 1000){
                if(!Tool.isNotificationEnabled(activity)){
                    DialogUtils.showLockNotificationDialog(callback, PermissionUtils.IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_NOTIFICATION_LOCK);
                    editor.putLong("last_notification_time", System.currentTimeMillis()).apply();
                    return true;
                }else if(!LockSetting.get().isNotificationEnabled()){
                    DialogUtils.showNotificationDialog(callback);
                    editor.putLong("last_notification_time", System.currentTimeMillis()).apply();
                    return true;
                }
            }
            // Reached only when no notification prompt returned early; cleanHome runs when there
            // have been more than one previous launch and no default home.
            if (launchCount > 1 && !HomeUtils.isDefaultSet(activity)){
                HomeUtils.cleanHome(activity);
            }
        }
        return true;
    }

    private static boolean hasShownThemeDialog(Activity activity){
        String themePackage = AppSettings.get(activity).getIconPack();
        if (themePackage != null && themePackage.startsWith("_")) {
            return false;
        }
        if (themePackage != null) {
            themePackage.equals(activity.getPackageName());
        }
        return false;
    }

}
