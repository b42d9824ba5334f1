// Stand-in for Launcher3's ActivityContext (com.android.launcher3.views).
package com.android.launcher3.views;

import android.content.Context;
import android.content.ContextWrapper;

import com.android.launcher3.DeviceProfile;
import com.welrovan.smart.androidx.apps.ActivityAllAppsContainerView;

public interface ActivityContext {

    DeviceProfile getDeviceProfile();

    BaseDragLayer getDragLayer();

    default ActivityAllAppsContainerView<?> getAppsView() {
        return null;
    }

    default void addOnDeviceProfileChangeListener(DeviceProfile.OnDeviceProfileChangeListener listener) {
    }

    default void removeOnDeviceProfileChangeListener(DeviceProfile.OnDeviceProfileChangeListener listener) {
    }

    @SuppressWarnings("unchecked")
    static <T extends Context & ActivityContext> T lookupContext(Context context) {
        Context c = context;
        while (c != null) {
            if (c instanceof ActivityContext) {
                return (T) c;
            }
            if (c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            } else {
                break;
            }
        }
        throw new IllegalArgumentException("Cannot find ActivityContext in parent tree");
    }
}
