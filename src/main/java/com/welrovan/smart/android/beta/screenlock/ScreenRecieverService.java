/*
 * Starts the NLService component by class name. Any exception from startService is swallowed, so
 * callers get no sign that it failed.
 */
package com.welrovan.smart.android.beta.screenlock;

import android.content.Context;
import android.content.Intent;

public class ScreenRecieverService {

    public static void startService(Context con) {
        try {
            con.startService(new Intent()
                    .setClassName(con, "com.welrovan.smart.android.beta.screenlock.NLService"));
        } catch (Exception ignore) {
        }
    }
}
