/*
 * Runs on the IntentService worker thread to prepare a theme recommendation notification.
 * onHandleIntent opens the "UserConfig" preferences into the mPreferences field, refreshes
 * ThemeUtils and reads the stored set of recommended packages. initTheme depends on mPreferences
 * already being set. It downloads the theme's icon and promo image, adds the package to
 * "packages_recommeded" and passes everything to deliverNotification. That method posts
 * notification 109, whose delete intent makes ThemeNotificationReceiver schedule the next
 * reminder.
 */
package com.welrovan.smart.android.beta.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.wizard.WelcomeWizard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

public class ThemeNotificationService extends IntentService {
    /**
     * Assigned only in onHandleIntent. Using initTheme before that throws, the catch absorbs it,
     * and no notification is posted.
     */
    private SharedPreferences mPreferences;

    public ThemeNotificationService() {
        // The name is given to the worker thread.
        super("New Theme Reminder");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mPreferences = getApplicationContext().getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        ThemeUtils.get().update(getApplicationContext());

        // getStringSet falls back to an empty set when the key is absent. The stored set is copied
        // into a new list rather than modified in place.
        new ArrayList<>(mPreferences
                .getStringSet("packages_recommeded", new TreeSet<>()));
    }

    private void initTheme(DyThemeEntity mTheme, List<String> mPackages){
        String name = mTheme.getName();
        String content = getResources().getString(R.string.notification_msg, name);
        try {
            Bitmap small = null;
            Bitmap big = null;
            // Only values starting with "http" are fetched. Any other value leaves the bitmap
            // null, and the notification goes without that image.
            if (mTheme.getIcon() != null && mTheme.getIcon().startsWith("http")) {
                // Glide's get() blocks until the download finishes, which suits the worker thread.
                // A failed load throws and skips the notification.
                small = Glide
                        .with(getApplicationContext())
                        .asBitmap()
                        .load(mTheme.getIcon())
                        .into(96, 96)
                        .get();
            }
            if (mTheme.getPromo() != null && mTheme.getPromo().startsWith("http")){
                // The promo image is sized to screen width by half, so 1080 px wide gives
                // 1080×540.
                int x = this.getResources().getDisplayMetrics().widthPixels;
                big = Glide
                        .with(getApplicationContext())
                        .asBitmap()
                        .load(mTheme.getPromo())
                        .into(x, x / 2)
                        .get();
            }
            // The package is recorded before posting. The HashSet drops duplicates, and apply()
            // writes in the background.
            mPackages.add(mTheme.getPackageName());
            mPreferences.edit().putStringSet("packages_recommeded", new HashSet<>(mPackages)).apply();
            deliverNotification(getApplicationContext(), name, content, small,
                    big, mTheme);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void deliverNotification(Context mContext, String name, String content,
                                     Bitmap small, Bitmap large, DyThemeEntity mTheme){
        try {
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Removes any earlier notification with the same id 109 that the notify call below
            // uses.
            notificationManager.cancel(109);

            NotificationCompat.Builder builder;
            // From Android O a channel id is required; this one comes from WelcomeWizard for
            // "theme_notification".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(this,
                        WelcomeWizard
                                .getNotificationChannelId(getApplicationContext(),
                                "theme_notification", "Theme Recommendation"));
            } else {
                builder = new NotificationCompat.Builder(mContext);
            }

            builder.setContentTitle(name);
            builder.setContentText(content);
            builder.setContentInfo(content);
            // The big-picture expanded view is used only when a promo image was downloaded.
            if (large != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(large)
                        .setBigContentTitle(name)
                        .setSummaryText(content));
            }
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.mipmap.ic_notification);
            if (small != null){
                builder.setLargeIcon(small);
            }
            builder.setPriority(Notification.PRIORITY_HIGH);

            // Dismissing the notification reschedules the next reminder
            Intent delIntent = new Intent(mContext, ThemeNotificationReceiver.class);
            delIntent.putExtra("onReset", true);
            // Request code 0 with the "onReset" extra means a dismissal reschedules through
            // initNotification instead of starting this service.
            PendingIntent delPendingIntent = PendingIntent.getBroadcast(mContext, 0, delIntent,
                    Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);

            Notification notification = builder.build();
            // The delete intent and the default flags are set on the built Notification directly.
            notification.deleteIntent = delPendingIntent;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= 0x10;
            notification.flags |= 8;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;

            // Notification failures are swallowed, so nothing is shown and no error is reported.
            notificationManager.notify(109, notification);
        }catch (Exception ignored){}
    }
}
