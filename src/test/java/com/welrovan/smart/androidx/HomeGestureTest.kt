package com.welrovan.smart.androidx

import android.content.Intent
import com.android.launcher3.LauncherState
import com.welrovan.smart.android.beta.HomeStart
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.settings.LauncherAction
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
