/*
 * Settings screen that keeps the app's notification-listener status in step with the system's
 * secure settings. In onInit it registers an observer on two secure keys, the badging flag and the
 * enabled-listener list. When either changes, the observer works out whether this app's NLService
 * is listed and passes the result to onNotificationSettingChanged. onInit replaces any observer it
 * created earlier, and onDestroy releases the observer before the base teardown runs. Profile
 * editing is routed to ProfileCropActivity.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;

import com.welrovan.smart.android.beta.blur.ProfileCropActivity;
import com.welrovan.smart.android.beta.screenlock.NLService;
import com.welrovan.smart.android.beta.screenlock.locker.INotificationController;
import com.welrovan.smart.androidx.utils.SettingsObserver;

public class LockSettingFragment extends BaseLockSettingFragment {
    public static final String NOTIFICATION_BADGING = "notification_badging";
    private static final String NOTIFICATION_ENABLED_LISTENERS = "enabled_notification_listeners";

    private IconBadgingObserver mIconBadgingObserver;

    @Override
    protected void onInit(View mainView) {
        // onInit can run more than once, so the earlier observer is unregistered first; otherwise
        // it would keep delivering callbacks alongside the new one.
        if (mIconBadgingObserver != null) {
            mIconBadgingObserver.unregister();
        }
        mIconBadgingObserver = new IconBadgingObserver(requireActivity().getContentResolver(), this);
        mIconBadgingObserver.register(NOTIFICATION_BADGING, NOTIFICATION_ENABLED_LISTENERS);
    }

    @Override
    public void onDestroy() {
        if (mIconBadgingObserver != null) {
            mIconBadgingObserver.unregister();
            // Clearing the field means a later onInit finds null and does not unregister an
            // observer that is already released.
            mIconBadgingObserver = null;
        }
        super.onDestroy();
    }

    /**
     * Content observer on secure settings that keeps the last known listener state in
     * serviceEnabled and forwards each change to the owning fragment.
     */
    private static class IconBadgingObserver extends SettingsObserver.Secure {
        private final ContentResolver mResolver;
        final LockSettingFragment fragment;
        private boolean serviceEnabled;

        public IconBadgingObserver(ContentResolver resolver, LockSettingFragment fragment) {
            super(resolver);
            this.mResolver = resolver;
            this.fragment = fragment;
            // Seeds the state before the first change callback, so serviceEnabled is meaningful
            // even if no setting ever changes.
            serviceEnabled = INotificationController.isEnabled(fragment.getActivity());
        }

        @Override
        public void onSettingChanged(boolean isNotificationEnabled) {
            if (isNotificationEnabled) {
                // Our listener counts as enabled if it appears in the secure listener list
                String enabledNotificationListeners = Settings.Secure.getString(
                        mResolver, NOTIFICATION_ENABLED_LISTENERS);
                final ComponentName myListener =
                        new ComponentName(fragment.getActivity(), NLService.class);
                // Accepts either the full or the short flattened component name, since the list
                // may hold either form; a null list means no listener is enabled, so the state is
                // false.
                serviceEnabled = enabledNotificationListeners != null
                        && (enabledNotificationListeners.contains(myListener.flattenToString())
                        || enabledNotificationListeners.contains(myListener.flattenToShortString()));

                fragment.onNotificationSettingChanged(serviceEnabled);
            } else {
                // A false flag skips the lookup and reports the listener as disabled.
                serviceEnabled = false;
                fragment.onNotificationSettingChanged(false);
            }
        }
    }

    @Override
    protected void handleLockPostVerify(boolean disable) {
        super.handleLockPostVerify(disable);
    }

    @Override
    protected Class<? extends Activity> getProfileClass() {
        return ProfileCropActivity.class;
    }

}
