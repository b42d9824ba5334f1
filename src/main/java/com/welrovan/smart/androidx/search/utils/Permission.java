/*
 * Checks and requests the contacts read permission for the search code. The check asks
 * PermissionUtils directly. The request does nothing when the permission is already granted or
 * when no SearchSettings instance exists; otherwise it uses the SearchSettings context to open the
 * app's settings screen in a new task.
 */
package com.welrovan.smart.androidx.search.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.utils.PermissionUtils;

public class Permission {

    private Permission() {
    }

    public static boolean checkContactPermission(Context context) {
        return PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Without an activity at hand the contacts permission is asked for on the app's settings page.
     */
    public static void askContactPermission() {
        SearchSettings settings = SearchSettings.get();
        if (settings == null) {
            return;
        }
        Context context = settings.getContext();
        if (checkContactPermission(context)) {
            return;
        }
        Intent intent = PermissionUtils.getAppSettings(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
