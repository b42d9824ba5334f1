// Stand-in for Launcher3's NotificationListener (com.android.launcher3.notification).
package com.android.launcher3.notification;

import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.util.PackageUserKey;
import com.welrovan.smart.android.beta.screenlock.BaseNLService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class NotificationListener extends BaseNLService {

    private static final List<LockNotificationsChangedListener> sLockListeners = new CopyOnWriteArrayList<>();
    private static NotificationListener sNotificationListenerInstance;

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public static NotificationListener getInstanceIfConnected() {
        return sIsConnected ? sNotificationListenerInstance : null;
    }

    public static boolean addLockNotificationsChangedListener(LockNotificationsChangedListener listener) {
        if (listener == null) return false;
        if (!sLockListeners.contains(listener)) {
            sLockListeners.add(listener);
        }
        NotificationListener instance = getInstanceIfConnected();
        if (instance != null) {
            instance.refreshNotifications();
            return true;
        }
        return false;
    }

    public static void removeLockNotificationsChangedListener(LockNotificationsChangedListener listener) {
        sLockListeners.remove(listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sNotificationListenerInstance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sNotificationListenerInstance == this) {
            sNotificationListenerInstance = null;
            sIsConnected = false;
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        sIsConnected = true;
        refreshNotifications();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        sIsConnected = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        if (sbn == null || isBlack(sbn)) return;
        PackageUserKey key = PackageUserKey.fromNotification(sbn);
        updateDots();
        mUiHandler.post(() -> {
            for (LockNotificationsChangedListener l : sLockListeners) {
                l.onNotificationPosted(key, sbn);
            }
        });
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        if (sbn == null) return;
        PackageUserKey key = PackageUserKey.fromNotification(sbn);
        updateDots();
        mUiHandler.post(() -> {
            for (LockNotificationsChangedListener l : sLockListeners) {
                l.onNotificationRemoved(key, sbn);
            }
        });
    }

    public void refreshNotifications() {
        List<StatusBarNotification> list = getActiveNotificationsList();
        updateDots();
        mUiHandler.post(() -> {
            for (LockNotificationsChangedListener l : sLockListeners) {
                l.onNotificationFullRefresh(list);
            }
        });
    }

    private List<StatusBarNotification> getActiveNotificationsList() {
        ArrayList<StatusBarNotification> list = new ArrayList<>();
        for (StatusBarNotification sbn : getActiveNotificationsSafely(null)) {
            if (!isBlack(sbn)) list.add(sbn);
        }
        return list;
    }

    private void updateDots() {
        HashMap<PackageUserKey, Integer> counts = new HashMap<>();
        for (StatusBarNotification sbn : getActiveNotificationsList()) {
            if (sbn.isOngoing()) continue;
            PackageUserKey key = PackageUserKey.fromNotification(sbn);
            Integer count = counts.get(key);
            counts.put(key, count == null ? 1 : count + 1);
        }
        mUiHandler.post(() -> DotInfo.setCounts(counts));
    }

    public interface LockNotificationsChangedListener {
        void onNotificationPosted(PackageUserKey postedPackageUserKey, StatusBarNotification notification);

        void onNotificationRemoved(PackageUserKey removedPackageUserKey, StatusBarNotification notification);

        void onNotificationFullRefresh(List<StatusBarNotification> activeNotifications);
    }
}
