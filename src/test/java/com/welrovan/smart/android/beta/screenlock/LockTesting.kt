package com.welrovan.smart.android.beta.screenlock

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import com.welrovan.smart.android.beta.screenlock.locker.ServiceLayout
import com.welrovan.smart.android.beta.settings.LockSetting
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** What the lock service needs to show: overlay and phone permissions, notification access and the lock switched on. */
internal fun enableLockScreen(app: Application) {
    ShadowSettings.setCanDrawOverlays(true)
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NLService::class.java).flattenToString())
    LockSetting.init(app)
    LockSetting.get().setLockScreenEnable(true)
}

/** The lock screens the service has added to the window manager. */
internal fun lockViews(app: Application): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
                .filterIsInstance<ServiceLayout>()
