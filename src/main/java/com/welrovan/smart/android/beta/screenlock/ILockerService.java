/*
 * Callbacks a lock screen uses to reach its host: unlock, context and notification controller.
 */
package com.welrovan.smart.android.beta.screenlock;

import android.content.Context;

import com.welrovan.smart.android.beta.screenlock.locker.INotificationController;

public interface ILockerService {
    void onUnlock();

    Context getContext();

    INotificationController getNotificationController();
}
