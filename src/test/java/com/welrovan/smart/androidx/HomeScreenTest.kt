package com.welrovan.smart.androidx

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.launcher3.BubbleTextView
import com.android.launcher3.LauncherState
import com.welrovan.smart.android.beta.Launcher
import com.welrovan.smart.android.beta.settings.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeScreenTest {

    private val mail = ComponentName("com.example.mail", "com.example.mail.Main")

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppSettings.get(app).setAppFirstLaunch(false)
        install(mail, "Mail")
        install(ComponentName("com.example.notes", "com.example.notes.Main"), "Notes")
    }

    private fun install(cn: ComponentName, label: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val appInfo = ApplicationInfo().apply {
            packageName = cn.packageName
            nonLocalizedLabel = label
            enabled = true
        }
        val activity = ActivityInfo().apply {
            packageName = cn.packageName
            name = cn.className
            nonLocalizedLabel = label
            applicationInfo = appInfo
            enabled = true
            exported = true
        }
        pm.installPackage(PackageInfo().apply {
            packageName = cn.packageName
            applicationInfo = appInfo
            activities = arrayOf(activity)
        })
        pm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
    }

    private val homeIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)

    private fun startHome(): ActivityController<Launcher> {
        val controller = Robolectric.buildActivity(Launcher::class.java, homeIntent).setup().visible()
        val launcher = controller.get()
        val end = System.currentTimeMillis() + 10000
        while (launcher.isWorkspaceLoading && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun findIcon(view: View, label: String): BubbleTextView? {
        if (view is BubbleTextView && view.text.toString() == label) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findIcon(view.getChildAt(i), label)?.let { return it }
        }
        return null
    }

    @Test
    fun homeShowsInstalledAppsAndTapLaunchesThem() {
        val launcher = startHome().get()
        val icon = findIcon(launcher.workspace, "Mail")
        assertNotNull("Mail icon on the workspace", icon)
        icon!!.performClick()
        assertEquals(mail, shadowOf(launcher).nextStartedActivity.component)
    }

    @Test
    fun longPressMenuOpensAndBackReturnsHome() {
        val launcher = startHome().get()
        launcher.showDefaultOptions(10f, 10f)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(launcher.isInState(LauncherState.OPTION_MENU))
        launcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(launcher.isInState(LauncherState.NORMAL))
    }

    @Test
    fun homeKeyLeavesEffectMode() {
        val controller = startHome()
        val launcher = controller.get()
        launcher.stateManager.goToState(LauncherState.EDIT_MODE, false)
        assertTrue(launcher.isInState(LauncherState.EDIT_MODE))
        controller.newIntent(homeIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(launcher.isInState(LauncherState.NORMAL))
    }
}
