/*
 * Robolectric tests of the launcher desktop. The first test checks three things: the installed
 * apps appear on the workspace or hotseat, the home and back keys return to the default page and
 * the NORMAL state, and a set restart flag makes the next resume kill the process and finish the
 * activity. The second test sends a local theme-reset broadcast, then checks the icon pack and the
 * restart. Both tests rely on SharedValues.mShouldRestart and Robolectric's killed-process list,
 * which outlive a single test, so tearDown clears them after each one.
 */
package com.welrovan.smart.androidx

import android.content.Intent
import android.graphics.Color
import android.os.Process
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.launcher3.LauncherState
import com.welrovan.smart.android.beta.HomeStart
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.settings.AppSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    private val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)

    @After
    fun tearDown() {
        // Without this reset, a flag or a kill left over from one test would satisfy the restart
        // checks of the next.
        SharedValues.mShouldRestart = false
        ShadowProcess.clearKilledProcesses()
    }

    @Test
    fun homeAndBackKeysReturnToTheDesktopAndAFlaggedChangeRestarts() {
        val controller = HomeStart.start()
        val launcher = controller.get()
        val workspace = launcher.workspace
        // Labels from the workspace and the hotseat are merged because the test does not fix which
        // of the two holds each app. Index 1 of each APPS entry is the label, and the assertion
        // message prints the whole list on failure.
        val shown = HomeStart.texts(workspace) + HomeStart.texts(launcher.hotseat)
        assertTrue(shown.toString(), shown.containsAll(HomeStart.APPS.map { it[1] }))
        assertEquals(Color.WHITE, (HomeStart.viewWithText(launcher.hotseat, "Calculator") as TextView).currentTextColor)
        assertTrue(workspace.hasCustomContent())

        // Starting from page 0 lets the check below see the home press move the workspace.
        // nextPage is the page a scroll is heading to, so the check does not need the scroll to
        // have finished.
        workspace.setCurrentPage(0)
        controller.newIntent(home)
        HomeStart.idle(300)
        assertEquals(workspace.defaultPage, workspace.nextPage)

        launcher.stateManager.goToState(LauncherState.EDIT_MODE, false)
        controller.newIntent(home)
        HomeStart.idle(500)
        assertTrue(launcher.isInState(LauncherState.NORMAL))

        launcher.stateManager.goToState(LauncherState.ALL_APPS, false)
        launcher.onBackPressed()
        HomeStart.idle(500)
        assertTrue(launcher.isInState(LauncherState.NORMAL))

        SharedValues.mShouldRestart = true
        // The pause and resume are what act on the flag: the resume must clear it, kill this
        // process and finish the launcher.
        controller.pause().resume()
        assertFalse(SharedValues.mShouldRestart)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun themeResetPutsTheOwnIconPackBackAndRestarts() {
        val controller = HomeStart.start()
        val launcher = controller.get()
        // Any package other than the launcher's own will do here, since the check below is that
        // the reset replaces it with launcher.packageName.
        AppSettings.get(launcher).iconPack = "com.example.theme"

        LocalBroadcastManager.getInstance(launcher.applicationContext)
            .sendBroadcast(Intent("com.dy.theme.action.ACTION_RESET_LAUNCHER"))
        HomeStart.idle(500)
        assertEquals(launcher.packageName, AppSettings.get(launcher).iconPack)

        // The test does not set the restart flag itself, so a kill on this resume shows that the
        // reset asked for the restart.
        controller.pause().resume()
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
