/*
 * Reads and changes device toggles: Wi-Fi, Bluetooth, auto-rotation and ringer mode. System
 * services are fetched once from the application context. Each getter falls back to off, or -1,
 * when a service is missing. Each setter does nothing when the platform refuses with a
 * SecurityException, so callers must read the state again to learn whether a change took effect.
 */
package com.welrovan.smart.android.beta.search.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class TogglesHandler {
    private final Context mContext;
    private final WifiManager mWifiManager;
    private final AudioManager mAudioManager;
    private final BluetoothAdapter mBluetoothAdapter;

    public TogglesHandler(Context context) {
        // Holding the application context keeps the handler from retaining an activity.
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // A device without Bluetooth has no adapter and leaves this null, which every Bluetooth
        // method checks for.
        mBluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    public boolean getWifiState() {
        return mWifiManager != null && mWifiManager.isWifiEnabled();
    }

    public void setWifiState(boolean enabled) {
        try {
            if (mWifiManager != null)
                mWifiManager.setWifiEnabled(enabled);
        } catch (SecurityException ignored) {
        }
    }

    public boolean getBluetoothState() {
        try {
            return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    public void setBluetoothState(boolean enabled) {
        try {
            if (mBluetoothAdapter == null)
                return;
            if (enabled)
                mBluetoothAdapter.enable();
            else
                mBluetoothAdapter.disable();
        } catch (SecurityException ignored) {
        }
    }

    public boolean getAutorotationState() {
        // Auto-rotation counts as on only when the setting equals 1; a missing setting reads as 0,
        // off.
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public void setAutorotationState(boolean enabled) {
        try {
            // Writing system settings needs the user to have granted that right to the app;
            // without it the exception is swallowed and nothing changes.
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
        } catch (SecurityException ignored) {
        }
    }

    public int getSoundMode() {
        // -1 means no audio service is available; otherwise the value is one of AudioManager's
        // RINGER_MODE constants.
        return mAudioManager != null ? mAudioManager.getRingerMode() : -1;
    }

    public void setSoundMode(int mode) {
        try {
            if (mAudioManager != null)
                mAudioManager.setRingerMode(mode);
        } catch (SecurityException ignored) {
        }
    }
}
