/*
 * Lazily created single instance that reports and changes the torch. It reads and writes
 * CameraFlashService's static flag and passes each new state to updateStatus.
 */
package com.welrovan.smart.android.beta.search.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.welrovan.smart.android.beta.screenlock.CameraFlashService;

public class CameraHandler {
    private static CameraHandler sCameraHandler;

    public static CameraHandler getCameraHandler() {
        if (sCameraHandler == null)
            sCameraHandler = new CameraHandler();
        return sCameraHandler;
    }

    private CameraHandler() {
    }

    public boolean isTorchAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        // True only when the device has a camera flash and the camera permission is already
        // granted.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean getTorchState() {
        return CameraFlashService.isFlashLightOn;
    }

    public void setTorchState(Context context, boolean on) {
        // The flag is set before updateStatus, so getTorchState reflects the request at once.
        CameraFlashService.isFlashLightOn = on;
        CameraFlashService.updateStatus(context, on);
    }

    public void releaseCamera(Context context) {
        // Turns the torch off only if it is recorded as on, so an off torch causes no update.
        if (getTorchState())
            setTorchState(context, false);
    }
}
