package com.welrovan.smart.androidx

import android.app.AlertDialog
import android.app.admin.DevicePolicyManager
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.welrovan.smart.android.beta.HomeStart
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.settings.LauncherAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeGestureTest {

    private val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)

    @Test
    fun homeTapRunsTheChosenActionOnlyOnTheDesktop() {
        val controller = HomeStart.start()
        val launcher = controller.get()
        AppSettings.get(launcher).gestureHomeAction = LauncherAction.ACTION_OPEN_SEARCH
        controller.newIntent(home)
        HomeStart.idle(600)
        assertTrue(launcher.isInState(LauncherState.SEARCH))

        controller.newIntent(home)
        HomeStart.idle(600)
        assertTrue(launcher.isInState(LauncherState.NORMAL))
    }

    @Test
    fun homeTapBoostsAndShowsTheFreedMemoryOnTheResultCard() {
        val controller = HomeStart.start()
        val launcher = controller.get()
        AppSettings.get(launcher).gestureHomeAction = LauncherAction.ACTION_BOOST
        controller.newIntent(home)
        val result = launcher.findViewById<View>(R.id.booster_result).findViewById<TextView>(R.id.boost_result)
        val end = System.currentTimeMillis() + 5000
        while (result.text.isEmpty() && System.currentTimeMillis() < end) HomeStart.idle(100)
        assertEquals(launcher.getString(R.string.boost_free_all_ram), result.text.toString())
    }

    @Test
    fun homeTapLockAsksForDeviceAdminFirst() {
        val controller = HomeStart.start()
        val launcher = controller.get()
        AppSettings.get(launcher).gestureHomeAction = LauncherAction.ACTION_LOCK
        controller.newIntent(home)
        HomeStart.idle(200)
        while (shadowOf(launcher).nextStartedActivityForResult != null) Unit
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        HomeStart.idle(100)
        val request = shadowOf(launcher).nextStartedActivityForResult
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.action)
        assertEquals(12, request.requestCode)
    }
}
