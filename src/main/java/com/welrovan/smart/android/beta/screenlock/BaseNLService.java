/*
 * Hosts a custom lock screen inside a notification listener and feeds posted, removed and
 * refreshed notifications to an INotificationController that the subclass builds in
 * initNotificationController. onCreate registers two receivers. One takes the app's ENABLE,
 * DISABLE and RELOAD actions and starts or stops lock listening. The other shows or prepares the
 * ScreenLock when the screen turns on or off. startListeningLockState turns off the system
 * keyguard, registers a call-state listener and creates the ScreenLockImpl, and
 * stopListeningLockState undoes the first two. Call state decides whether the lock is shown or
 * hidden, and onCall brings it back when a call ends.
 */
package com.welrovan.smart.android.beta.screenlock;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.akexorcist.localizationactivity.core.LocalizationServiceDelegate;
import com.welrovan.smart.android.beta.screenlock.locker.INotificationController;
import com.welrovan.smart.android.beta.screenlock.locker.ScreenLock;
import com.welrovan.smart.android.beta.screenlock.locker.ScreenLockImpl;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.PermissionUtils;

import java.lang.ref.WeakReference;

public abstract class BaseNLService extends NotificationListenerService implements INotificationService {
    private static final String TAG = "NotificationService";

    protected static boolean sIsConnected;
    /**
     * Static monitor, so call-state deliveries from every PhoneListener instance are handled one
     * at a time.
     */
    private static final Object mObject = new Object();
    /**
     * getBaseContext, getApplicationContext and getResources are routed through this delegate, so
     * the service and the lock screen use the app's chosen locale.
     */
    private final LocalizationServiceDelegate localizationDelegate = new LocalizationServiceDelegate(this);
    protected INotificationController controller;
    private PhoneListener mPhoneListener = null;
    private TelephonyManager mTelephoneManager;
    private KeyguardManager.KeyguardLock mLock;
    /**
     * True only after startListeningLockState finishes all its steps. It is cleared by DISABLE, by
     * the Amazon or missing-permission branches, and in onDestroy, and it decides whether RELOAD
     * restarts listening and whether the lock returns after a call.
     */
    private boolean enabled = false;

    /**
     * Callback handed to each ScreenLockImpl: unlocking tears the lock screen down, the context is
     * the localized application context, and the controller is the subclass's.
     */
    private final ILockerService mLockerService = new ILockerService() {

        @Override
        public void onUnlock() {
            removeLockScreen();
        }

        @Override
        public Context getContext() {
            return getApplicationContext();
        }

        @Override
        public INotificationController getNotificationController() {
            return controller;
        }
    };
    private ScreenLock mScreenLock;
    /**
     * Screen-on shows the lock screen and screen-off prepares it, but each acts only while
     * LockSetting reports the lock screen as enabled.
     */
    private final BroadcastReceiver mLockerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            if (action == null)
                return;
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if (LockSetting.get().isLockScreenEnable())
                    showLockScreen();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (LockSetting.get().isLockScreenEnable())
                    onScreenOff();
            }
        }
    };

    @Override
    public void onClearAll() {
        // Cancels what can be cancelled, then pushes every notification still active back to the
        // controller; a SecurityException skips both steps.
        try {
            cancelAllNotifications();
            onUpdateAll();
        } catch (SecurityException ignore) {
        }
    }

    @Override
    public void onClear(String key) {
        try {
            cancelNotification(key);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        // controller is dereferenced without a check, so initNotificationController must already
        // have run in onCreate.
        if (isBlack(sbn))
            return;
        // false marks a live post; onUpdateAll passes true for bulk re-sends.
        controller.onNewNotificationPosted(sbn, false);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        controller.onRemoved(sbn);
    }

    protected StatusBarNotification[] getActiveNotificationsSafely(String[] keys) {
        StatusBarNotification[] list = null;
        try {
            list = getActiveNotifications(keys);
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException: failed to fetch notifications");
        } catch (Exception e) {
            Log.e(TAG, "Exception: failed to fetch notifications");
        }
        // Never returns null, so callers can iterate the result: a null result or any failed fetch
        // yields an empty array.
        if (list == null) {
            return new StatusBarNotification[0];
        }
        return list;
    }

    @Override
    public void onUpdateAll() {
        try {
            // Re-sends each active, unfiltered notification. controller.update() still runs
            // afterwards, even when the fetch returned null or threw.
            StatusBarNotification[] activeNotifications = getActiveNotifications();
            if (activeNotifications == null)
                return;
            for (StatusBarNotification notification : activeNotifications) {
                if (isBlack(notification))
                    continue;
                controller.onNewNotificationPosted(notification, true);
            }
        } catch (Exception ignore) {
        }
        controller.update();
    }

    // Filters out system notifications that belong to the launcher itself
    public static boolean isBlack(StatusBarNotification sbn) {
        // A null notification counts as filtered, so callers skip it.
        if (sbn == null)
            return true;
        try {
            // Only notifications from the "android" and systemui packages are checked, by title
            // text. Any exception, such as missing extras, leaves the notification unfiltered.
            if (sbn.getPackageName().equals("android") || sbn.getPackageName().equals("com.android.systemui")) {
                String title = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);
                if (title != null) {
                    if (title.contains("LauncherC"))
                        return true;
                    else if (title.contains("CMM Launcher"))
                        return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Holds the service weakly, so its registration with TelephonyManager does not keep a
     * destroyed service alive. Once the service is collected, events are dropped.
     */
    private static class PhoneListener extends PhoneStateListener {
        private final WeakReference<BaseNLService> mService;

        PhoneListener(BaseNLService handler) {
            mService = new WeakReference<>(handler);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            synchronized (mObject) {
                BaseNLService service = mService.get();
                if (service != null)
                    service.onCall(state);
            }
        }
    }

    /**
     * RELOAD tears the lock down and, if enabled, stops the current ScreenLock and restarts
     * listening, which builds a new ScreenLockImpl. ENABLE and DISABLE set the flag and start or
     * stop listening. startListeningLockState can still reset enabled to false.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            if (action == null)
                return;
            if (action.equals("com.welrovan.smart.android.beta.ScreenRecieverService.RELOAD")) {
                removeLockScreen();
                stopListeningLockState();
                // stopListeningLockState leaves enabled untouched, so this still reflects the
                // state from before the reload.
                if (enabled) {
                    if (mScreenLock != null)
                        mScreenLock.onStop(false);
                    startListeningLockState();
                }
            } else if (action.equals("com.welrovan.smart.android.beta.ScreenRecieverService.ENABLE")) {
                enabled = true;
                startListeningLockState();
            } else if (action.equals("com.welrovan.smart.android.beta.ScreenRecieverService.DISABLE")) {
                enabled = false;
                removeLockScreen();
                stopListeningLockState();
            }
        }
    };

    @Override
    public Context getBaseContext() {
        return localizationDelegate.getBaseContext(super.getBaseContext());
    }

    @Override
    public Context getApplicationContext() {
        return localizationDelegate.getApplicationContext(super.getApplicationContext());
    }

    @Override
    public Resources getResources() {
        return localizationDelegate.getResources(super.getResources());
    }

    /**
     * Builds a fresh lock bound to mLockerService, replacing any earlier instance in the field.
     */
    private void initLock() {
        mScreenLock = new ScreenLockImpl(mLockerService, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LockSetting must be initialised before any LockSetting.get() call, and the controller
        // must exist before notification callbacks arrive.
        LockSetting.init(getApplicationContext());
        initNotificationController();
        IntentFilter mThemeFilter = new IntentFilter();
        mThemeFilter.addAction("com.welrovan.smart.android.beta.ScreenRecieverService.DISABLE");
        mThemeFilter.addAction("com.welrovan.smart.android.beta.ScreenRecieverService.ENABLE");
        mThemeFilter.addAction("com.welrovan.smart.android.beta.ScreenRecieverService.RELOAD");
        ThemeUtils.registerReceiver(this, mBroadcastReceiver, mThemeFilter, false);

        mThemeFilter = new IntentFilter();
        mThemeFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mThemeFilter.addAction(Intent.ACTION_SCREEN_ON);
        ThemeUtils.registerReceiver(this, mLockerBroadcastReceiver, mThemeFilter, true);
        if (LockSetting.get().isLockScreenEnable())
            startListeningLockState();
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        try {
            LockSetting.init(getApplicationContext());
            // Starts listening only if onCreate has not already done so, which avoids rebuilding
            // the lock and keyguard state on every reconnect.
            if (!enabled && LockSetting.get().isLockScreenEnable())
                startListeningLockState();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        // Restores the system keyguard and drops the call listener; enabled keeps its value.
        stopListeningLockState();
    }

    protected void startListeningLockState() {
        try {
            // On Amazon-branded devices the feature is turned off, and any held keyguard lock is
            // re-enabled and released.
            if (Build.BRAND.contains("Amazon")) {
                enabled = false;
                if (mLock != null)
                    mLock.reenableKeyguard();
                mLock = null;
                return;
            }
            // Without phone-state permission, no call listener is registered and mTelephoneManager
            // may stay null, which makes showLockScreen and onScreenOff return early.
            if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                enabled = false;
                return;
            }
            // Clears any earlier listener and keyguard lock, so a repeated start does not stack
            // registrations.
            stopListeningLockState();
            mLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
                    .newKeyguardLock("GESTURE_LOCK_KEYGAURD");

            // The system keyguard is disabled so the custom lock screen takes its place.
            mLock.disableKeyguard();
            mTelephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            mPhoneListener = new PhoneListener(this);
            mTelephoneManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            // Set only after every step has succeeded; an exception earlier leaves the previous
            // value.
            enabled = true;
            initLock();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onDestroy() {
        // The steps share one try, so an exception skips the remaining ones; it is logged, and
        // super.onDestroy still runs.
        try {
            removeLockScreen();
            stopListeningLockState();
            unregisterReceiver(mLockerBroadcastReceiver);
            unregisterReceiver(mBroadcastReceiver);
            enabled = false;
        } catch (Exception e) {
            Log.e(TAG, "Error at onDestroy:" + enabled, e);
        }
        super.onDestroy();
    }

    private void stopListeningLockState() {
        try {
            // Unregisters by listening for LISTEN_NONE. mTelephoneManager and mPhoneListener keep
            // their references, so showLockScreen still finds a non-null manager afterwards.
            if (mPhoneListener != null)
                if (mTelephoneManager != null)
                    mTelephoneManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
            if (mLock != null)
                mLock.reenableKeyguard();
            mLock = null;
        } catch (Exception e) {
            Log.e(TAG, "Error at stopListeningLockState:" + enabled, e);
        }
    }

    private void showLockScreen() {
        try {
            if (this.mTelephoneManager == null)
                return;
            // The lock is shown only when no ringing call is tracked and the line is not off-hook;
            // during a call the existing lock is hidden instead.
            if (!this.isOnCall && this.mTelephoneManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
                if (mScreenLock == null || mScreenLock.isNull())
                    initLock();
                mScreenLock.onStart();
            } else if (this.mScreenLock != null)
                this.mScreenLock.hide();
        } catch (Exception ignore) {
        }
    }

    private void removeLockScreen() {
        try {
            // Static flag cleared before stopping; onCall reads it to decide whether to re-show
            // after a call.
            ScreenLockImpl.isStarted = false;
            if (mScreenLock != null)
                mScreenLock.onStop(false);
            else
                Log.e(TAG, "removeLockScreen end:");
        } catch (Exception ignore) {
        }
    }

    /**
     * Set when a call starts ringing and cleared when the line goes idle.
     */
    private boolean isOnCall = false;

    private void onScreenOff() {
        if (mTelephoneManager == null)
            return;
        try {
            if (!this.isOnCall && this.mTelephoneManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
                if (!LockSetting.get().isLockScreenEnable())
                    return;
                if (this.mScreenLock == null || this.mScreenLock.isNull())
                    initLock();
                this.mScreenLock.onScreenOff();

            } else if (this.mScreenLock != null)
                this.mScreenLock.hide();
        } catch (Exception ignore) {
        }
    }

    /**
     * RINGING marks a call and hides the lock. IDLE re-shows it only if a ringing call was
     * tracked, the lock is not started, and enabled is set. OFFHOOK changes nothing, so RINGING,
     * then OFFHOOK, then IDLE gives hide, no-op, show.
     */
    private void onCall(int state) {
        Log.e(TAG, "onCall state:" + state + " mScreenLock:" + (this.mScreenLock != null));
        if (mScreenLock == null)
            return;
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (this.isOnCall && !ScreenLockImpl.isStarted && this.enabled) {
                this.mScreenLock.show();
            }
            this.isOnCall = false;
            return;
        } else if (state == TelephonyManager.CALL_STATE_RINGING) {
            this.isOnCall = true;
            this.mScreenLock.hide();
        }
    }

    /**
     * Must assign controller; it is called from onCreate before any notification callback.
     */
    protected abstract void initNotificationController();
}
