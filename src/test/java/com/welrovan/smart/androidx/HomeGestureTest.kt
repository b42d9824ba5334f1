/*
 * Robolectric tests that start the launcher through HomeStart, set the home-gesture action in
 * AppSettings, then deliver a home intent with newIntent and check what it led to. The three cases
 * are the search state, a boost result card followed by a toast, and a device-admin request for
 * lock. Each test sets gestureHomeAction after start() and before the first newIntent, so the
 * action has to be read when the intent arrives, not when the launcher starts. The same home
 * intent field is reused for every delivery.
 */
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeGestureTest {

    /**
     * MAIN plus the HOME category is the intent Android delivers on a home key press, so calling
     * newIntent with it acts as pressing home.
     */
    private val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)

    @Test
    fun homeTapRunsTheChosenActionOnlyOnTheDesktop() {
        val controller = HomeStart.start()
        val launcher = controller.get()
        AppSettings.get(launcher).gestureHomeAction = LauncherAction.ACTION_OPEN_SEARCH
        controller.newIntent(home)
        HomeStart.idle(600)
        assertTrue(launcher.isInState(LauncherState.SEARCH))

        // A second home press while in SEARCH must bring the launcher back to NORMAL rather than
        // run the action again. This is the "only on the desktop" part of the test name.
        controller.newIntent(home)
        HomeStart.idle(600)
        assertTrue(launcher.isInState(LauncherState.NORMAL))
    }

    @Test
    fun homeTapBoostsAndShowsTheResultCardThenAToast() {
        val controller = HomeStart.start()
        val launcher = controller.get()
        AppSettings.get(launcher).gestureHomeAction = LauncherAction.ACTION_BOOST
        controller.newIntent(home)
        val result = launcher.findViewById<View>(R.id.booster_result).findViewById<TextView>(R.id.boost_result)
        val message = launcher.getString(R.string.boost_free_all_ram)
        var end = System.currentTimeMillis() + 5000
        // Polls in steps of 100 for up to five seconds of wall-clock time until the card's text is
        // no longer empty. If it never fills, the assertEquals below fails on the empty text.
        while (result.text.isEmpty() && System.currentTimeMillis() < end) HomeStart.idle(100)
        assertEquals(message, result.text.toString())

        // the boost right after a card only shows a toast
        val toasts = ShadowToast.shownToastCount()
        controller.newIntent(home)
        end = System.currentTimeMillis() + 5000
        // Waits until the toast count rises above the count taken before the second press, so the
        // latest toast read next is the new one and not an older toast.
        while (ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < end) HomeStart.idle(100)
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(com.welrovan.smart.android.beta.widget.R.id.message_toast)
        assertEquals(message, toast.text.toString())
    }

    @Test
    fun homeTapLockAsksForDeviceAdminFirst() {
        val controller = HomeStart.start()
        val launcher = controller.get()
        AppSettings.get(launcher).gestureHomeAction = LauncherAction.ACTION_LOCK
        controller.newIntent(home)
        HomeStart.idle(200)
        // Drains every queued for-result start, because Robolectric's nextStartedActivityForResult
        // removes what it returns. After this, the read below can only see the request fired by
        // the dialog's positive button.
        while (shadowOf(launcher).nextStartedActivityForResult != null) Unit
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        HomeStart.idle(100)
        val request = shadowOf(launcher).nextStartedActivityForResult
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.action)
        assertEquals(12, request.requestCode)
    }
}
