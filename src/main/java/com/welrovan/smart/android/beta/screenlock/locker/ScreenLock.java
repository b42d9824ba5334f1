/*
 * Contract for the lock-screen host: lifecycle and visibility calls, screen on and off events,
 * access to the notification service, and pending intents fired from notification taps.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.app.PendingIntent;

import com.welrovan.smart.android.beta.screenlock.INotificationService;

public interface ScreenLock {
    boolean isNull();
    void onStart();
    void show();
    void hide();
    void onStop(boolean immediate);
    INotificationService getService();
    void setPendingIntent(PendingIntent pendingIntent);
    void setNotificationClick(String key, PendingIntent pendingIntent);
    void onScreenOn();
    void onScreenOff();
}
