/*
 * Clear and refresh operations on notifications, implemented by BaseNLService.
 */
package com.welrovan.smart.android.beta.screenlock;

public interface INotificationService {
    void onClearAll();

    void onClear(String pkg);

    void onUpdateAll();
}
