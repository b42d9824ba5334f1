// Stand-in for Launcher3's SecondaryDisplayLauncher (com.android.launcher3.secondarydisplay).
package com.android.launcher3.secondarydisplay;

import android.app.Activity;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;

public class SecondaryDisplayLauncher extends Activity implements ActivityContext {

    private DeviceProfile mDeviceProfile;

    @Override
    public DeviceProfile getDeviceProfile() {
        if (mDeviceProfile == null) {
            mDeviceProfile = LauncherAppState.getIDP(this).getDeviceProfile(this);
        }
        return mDeviceProfile;
    }

    @Override
    public BaseDragLayer getDragLayer() {
        // Always null here; the real class returns its own drag layer.
        return null;
    }
}
