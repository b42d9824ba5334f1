/*
 * Picks the notification controller by platform level: NotificationControllerCompat on Android O
 * and later, NotificationViewController below that. The chosen controller is assigned to the
 * inherited controller field.
 */
package com.welrovan.smart.android.beta.screenlock;

import com.android.launcher3.Utilities;
import com.android.launcher3.notification.NotificationListener;
import com.welrovan.smart.android.beta.screenlock.locker.NotificationViewController;
import com.welrovan.smart.android.beta.view.NotificationControllerCompat;

public class NLService extends NotificationListener{
    @Override
    protected void initNotificationController() {
        if (Utilities.ATLEAST_O)
            controller = new NotificationControllerCompat(getApplicationContext());
        else
            controller = new NotificationViewController(getApplicationContext());
    }
}
