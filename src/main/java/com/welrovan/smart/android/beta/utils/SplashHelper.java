/*
 * Checks and requests a fixed set of Android runtime permissions on behalf of one Activity, in two
 * variants: a full set with camera and phone state, and a smaller "no lock" set without them. Each
 * request method first asks the matching has-check whether anything is missing, treating coarse
 * location as a substitute for fine location. It then sorts each permission by its PermissionUtils
 * state into ones that can still be prompted and ones that are disabled. Depending on the result,
 * it opens the system permission dialog, moves on to special-access screens, or shows an alert.
 */
package com.welrovan.smart.android.beta.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SplashHelper {
    /**
     * Every permission check, dialog and settings screen below runs against this activity.
     */
    private Activity activity;
    private boolean requestFirstTime=false;

    /**
     * Both lists start with camera and phone state. When PermissionUtils.ATLEAST_T is set, the
     * last entry is the notification permission; otherwise the list ends with the two external
     * storage permissions.
     */
    private static String[] getAllPermissions(){
        return PermissionUtils.ATLEAST_T?
                new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.POST_NOTIFICATIONS
            }
         :
            new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
    }
    /**
     * This is the same as getAllPermissions but without camera and phone state, with the same
     * switch on PermissionUtils.ATLEAST_T.
     */
    private static String[] getAllPermissionsNoLock(){
        return PermissionUtils.ATLEAST_T?
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.POST_NOTIFICATIONS
                }
                :
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
    }
    public SplashHelper(Activity activity) {
        this.activity = activity;
    }

    public void onActivityResult(int requestCode) {

    }
    /**
     * When ATLEAST_M is false, nothing is checked and the result is true. Otherwise the first
     * missing permission returns false, except a missing fine location is forgiven when coarse is
     * held. For example, fine denied and coarse granted passes that entry, and coarse then passes
     * on its own turn.
     */
    private boolean hasNoLockPermission(){
        if(!PermissionUtils.ATLEAST_M)return true;

        for(String permission:getAllPermissionsNoLock()){
            if(!PermissionUtils.hasPermission(activity,permission)){
                // coarse location is enough in place of fine location
                if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                    if(!PermissionUtils.hasPermission(activity,Manifest.permission.ACCESS_COARSE_LOCATION)){
                        return false;
                    }
                }
                else return false;
            }
        }
        return true;
    }

    /**
     * This works like hasNoLockPermission over the full list. The fine-to-coarse fallback applies
     * only when l is true; with l false a missing fine location fails at once.
     */
    private boolean hasAllPermission(boolean l) {
        if(!PermissionUtils.ATLEAST_M)return true;

        for(String permission:getAllPermissions()){
            if(!PermissionUtils.hasPermission(activity,permission)){
                if(l && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                    if(!PermissionUtils.hasPermission(activity,Manifest.permission.ACCESS_COARSE_LOCATION)){
                        return false;
                    }
                }
                else return false;
            }
        }
        return true;
    }

    /**
     * This returns true when everything is already held, when the only missing permissions are
     * disabled, when startOverdraw reports false, or when opening notification access throws.
     * Otherwise it returns false.
     */
    public boolean requestAllPermission() {
        if(!hasAllPermission(true)){
            requestFirstTime=false;
            if(PermissionUtils.ATLEAST_M) {
                List<String> grantPermissions = new ArrayList<>();
                List<String> disabledPermissions = new ArrayList<>();
                for(String permission:getAllPermissions()){
                    PermissionUtils.PermissionState state=PermissionUtils.checkPermission(activity,permission);
                    // NEVER_ASKED and DENIED can still be prompted. DISABLE goes to its own list,
                    // and any other state is only logged, so it lands in neither list.
                    if (state == PermissionUtils.PermissionState.NEVER_ASKED || state == PermissionUtils.PermissionState.DENIED) {
                        grantPermissions.add(permission);
                    }
                    else if (state == PermissionUtils.PermissionState.DISABLE) {
                        disabledPermissions.add(permission);
                    } else {
                        Log.e("AA",permission+" =>state:"+state);
                    }
                }

                // If only disabled permissions are missing, no prompt is shown and true is
                // returned.
                if(!disabledPermissions.isEmpty()&& grantPermissions.isEmpty())return true;
                else if (!grantPermissions.isEmpty()) {
                    // Activity.requestPermissions exists only from API 23, so the dialog is opened
                    // only there. Its outcome arrives through the activity's permission-result
                    // callback.
                    if(Build.VERSION.SDK_INT>=23)
                    activity.requestPermissions(grantPermissions.toArray(new String[0]), 987);
                }
                else {

                    // This branch is reached only when both lists are empty. Special access is
                    // then checked in order: drawing over other apps, then canWrite, then
                    // notification access, and only the first one missing is acted on.
                    if (!PermissionUtils.canDraw(activity)) {
                        // The result is inverted, so true comes back only when startOverdraw
                        // returns false.
                        return !PermissionUtils.startOverdraw(activity);
                    } else {
                        if (!PermissionUtils.canWrite(activity)) {
                            return !PermissionUtils.startWrite(activity);
                        }else if (!PermissionUtils.hasNotification(activity)) {
                            // If building or starting the notification-access intent throws, the
                            // caller gets true instead of a crash.
                            try {
                                Intent intent = PermissionUtils.getIntentForNotificationAccess(activity);
                                activity.startActivityForResult(intent, PermissionUtils.IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_NOTIFICATION);
                            } catch (Exception e) {
                                return true;
                            }
                        }
                        else if (!disabledPermissions.isEmpty()) {
                            PermissionUtils.showAlertToDisabled(activity);
                        }
                    }
                }

            }else {
                if (!PermissionUtils.canDraw(activity)) {
                    PermissionUtils.startOverdraw(activity);
                } else if (!PermissionUtils.hasNotification(activity)) {
                    PermissionUtils.showNotificationDialog(activity);
                }
            }
            // A dialog or screen was started, or nothing was actionable, so false is returned.
            return false;
        }else {
            requestFirstTime=false;
            return true;
        }


    }

    /**
     * This has the same flow as requestAllPermission over the smaller list. It returns true if
     * everything is held or nothing is sorted into either list. Otherwise it prompts the grantable
     * permissions, or shows the disabled alert when there are none, and returns false.
     */
    public boolean requestNoLockPermission() {


        if(!hasNoLockPermission()){
            requestFirstTime=false;
            if(PermissionUtils.ATLEAST_M) {
                List<String> grantPermissions = new ArrayList<>();
                List<String> disabledPermissions = new ArrayList<>();
                for(String permission:getAllPermissionsNoLock()){
                    PermissionUtils.PermissionState state=PermissionUtils.checkPermission(activity,permission);
                    if (state == PermissionUtils.PermissionState.NEVER_ASKED || state == PermissionUtils.PermissionState.DENIED) {
                        grantPermissions.add(permission);
                    }
                    else if (state == PermissionUtils.PermissionState.DISABLE) {
                        disabledPermissions.add(permission);
                    } else {
                        Log.e("AA",permission+" =>state:"+state);
                    }
                }

                // Grantable permissions take priority, and the disabled alert appears only when no
                // grantable one is left.
                if (!disabledPermissions.isEmpty()|| !grantPermissions.isEmpty()) {
                    if(!grantPermissions.isEmpty()){
                        if(Build.VERSION.SDK_INT>=23)
                        activity.requestPermissions(grantPermissions.toArray(new String[0]), 987);
                    }
                    else
                        PermissionUtils.showAlertToDisabled(activity);
                } else {
                    return true;
                }
            }else return false;

        }else {
            requestFirstTime=false;
            return true;
        }
        return false;

    }

    public void onRequestPermissionsResult(int requestCode) {
    }
}
