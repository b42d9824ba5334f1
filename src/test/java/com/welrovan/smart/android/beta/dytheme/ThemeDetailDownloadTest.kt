/*
 * Robolectric test of the theme detail screen downloading a theme and applying it, plus a direct
 * check of the download helper's failure path. The first test clears the local theme folder, opens
 * the detail activity, and re-finds the row button after every wait because rows can be rebound.
 * The first click downloads, the second click starts the apply action, and the activity is torn
 * down only after the blurred background has a drawable. The second test calls
 * DyApiService.downloadFile for a missing path and expects a false result with no file left
 * behind.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Application
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.dytheme.api.DyApiService
import com.welrovan.smart.android.beta.dytheme.utils.getAppDir
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThemeDetailDownloadTest {

    @Test
    fun downloadsTheDemoThemeAndAppliesIt() {
        // Removes files from an earlier run, so the download step has to fetch the theme again
        // rather than find it already on disk.
        File(RuntimeEnvironment.getApplication().getAppDir("theme"), "_demo").deleteRecursively()
        val intent = Intent(RuntimeEnvironment.getApplication(), DyThemeDetailActivity::class.java)
            .putExtra("pName", "_demo").putExtra("src", "test")
        val controller = Robolectric.buildActivity(DyThemeDetailActivity::class.java, intent).setup()
        val activity = controller.get()
        // With no item animator, rebinding a row replaces its views at once, so the lookup below
        // never returns a view that is still being animated out.
        activity.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        // A lambda rather than a stored view, because each call must find the button in whatever
        // row view is bound at that moment.
        val button = { activity.findViewById<RecyclerView>(R.id.recyclerView).findViewById<Button>(R.id.item_btn) }
        // A click listener on the button is the sign that the row has been bound with theme data
        // and can be clicked.
        LocalServers.waitFor { button()?.hasOnClickListeners() == true }
        button()!!.performClick()

        val folder = File(activity.getAppDir("theme"), "_demo")
        LocalServers.waitFor { File(folder, "theme.json").exists() }
        assertTrue(File(folder, "images/single_wallpaper.jpg").exists())

        // The button has to be enabled again before the second click, which the test expects to
        // start the apply intent rather than another download.
        LocalServers.waitFor { button()?.isEnabled == true }
        button()!!.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("com.welrovan.smart.android.beta.intent.action.APPLY", next.action)
        assertEquals("_demo", next.getStringExtra("package"))

        // Waits for the blurred background image before finishing the activity and stepping it
        // through pause, stop and destroy.
        LocalServers.waitFor { activity.findViewById<ImageView>(R.id.image_blur).drawable != null }
        activity.finish()
        controller.pause().stop().destroy()
    }

    @Test
    fun anErrorStatusIsNoDownload() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "no-such-theme.zip")
        // Starts as null, so the assert can tell a callback that reported false apart from a
        // callback that never ran.
        var done: Boolean? = null
        // The progress callback is ignored; runBlocking holds the test until downloadFile returns,
        // and the last lambda receives the success flag.
        runBlocking { DyApiService.downloadFile(DyApiService.BASE_FILE_URL + "/no-such-theme.zip", file, { _, _ -> }) { done = it } }
        assertEquals(false, done)
        assertFalse(file.exists())
    }
}
