/*
 * Device-admin receiver that keeps the default handling of every callback.
 */
package com.welrovan.smart.android.beta.lock;

public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
}
