/*
 * Base for a lock screen notification panel. init finds the notification container, keeps the view
 * controller, reads the background color from LockSetting and derives black or white text from its
 * brightness, then shows the container and calls initList only when notifications are enabled in
 * settings. Subclasses supply the list building, updates, handling of posted and removed
 * notifications, and unregistering. isEnabled is a static check of whether this app's package is
 * among the system's enabled notification listeners.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.widget.R;

public abstract class INotificationController {

    /**
     * Static, so shared by every instance; each init call overwrites both.
     */
    public static int backgroundColor = 0xFF0A45A8;
    public static int textColor = 0xFFFFFFFF;
    protected final Context mContext;
    protected ViewGroup container;
    protected LockScreenViewController lsViewController;
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    protected INotificationController(Context context) {
        // The application context is kept, so the controller holds no reference to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Uses luma weights 0.299, 0.587 and 0.114. For the default 0xFF0A45A8 (10, 69, 168): 2.99 +
     * 40.50 + 19.15 = 62.65, /255 = 0.246, 1 − 0.246 = 0.754 ≥ 0.5, so it counts as dark and the
     * text is white.
     */
    private boolean isDark(int color) {
        return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255 >= 0.5;
    }

    public final void init(View viewLayout, ScreenLock lock, boolean isUnlocked,
                           LockScreenViewController lsViewController) {
        container = viewLayout.findViewById(R.id.notification_container);
        this.lsViewController = lsViewController;
        backgroundColor = LockSetting.get().getNotificationBackgroundColor(backgroundColor);
        textColor = isDark(backgroundColor) ? 0xffffffff : 0xff000000;
        container.setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the container's layout space when notifications are
        // off.
        if (LockSetting.get().isNotificationEnabled()) {
            container.setVisibility(View.VISIBLE);
            initList(lock, viewLayout, isUnlocked);
        } else {
            container.setVisibility(View.INVISIBLE);
        }

    }

    public static boolean isEnabled(Context context) {
        try {
            final String pkgName = context.getPackageName();
            // The setting holds flattened component names separated by colons; a match is by
            // package only, and a missing setting or any exception gives false.
            final String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
            if (!TextUtils.isEmpty(flat)) {
                final String[] names = flat.split(":");
                for (int i = 0; i < names.length; i++) {
                    final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                    // Entries that cannot be parsed give null and are skipped.
                    if (cn != null) {
                        if (TextUtils.equals(pkgName, cn.getPackageName())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ignore) {

        }
        return false;
    }


    protected abstract void initList(ScreenLock lock, View viewLayout, boolean isUnlocked);

    public abstract void update();


    public abstract void onNewNotificationPosted(StatusBarNotification rawNotificationData, boolean isUnlocked);

    public abstract void unregister();

    public abstract void onRemoved(StatusBarNotification rawNotificationData);

}
