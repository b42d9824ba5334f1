/*
 * Walks WallpaperActivity through the full pick-and-set flow. The test backs a content URI with a
 * JPEG in the cache directory and clicks the pick button. It answers the GET_CONTENT request with
 * that URI and clicks set. It then polls until a HOME-category intent is started, and checks that
 * intent's package, the system wallpaper bitmap and that the activity is finishing.
 */
package com.welrovan.smart.android.beta.wallpaperpicker

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.WallpaperActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileInputStream

@RunWith(RobolectricTestRunner::class)
class WallpaperPickerTest {

    @Test
    fun picksAnImageSetsItAndReturnsHome() {
        val app = RuntimeEnvironment.getApplication()
        val image = File(app.cacheDir, "beach.jpg")
        image.outputStream().use { Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val uri = Uri.parse("content://media/external/images/media/7")
        // Each time the shadow content resolver opens this URI, it returns a new FileInputStream
        // over the 720x1280 JPEG written above, so the picker can read it as if it came from a
        // gallery.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(image) }

        val intent = Intent(Intent.ACTION_SET_WALLPAPER).setComponent(ComponentName(app, WallpaperActivity::class.java))
        val activity = Robolectric.buildActivity(WallpaperActivity::class.java, intent).setup().get()
        activity.findViewById<android.view.View>(R.id.wallpaper_pick_image).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Delivers RESULT_OK with the URI as data to the request captured at 112, as a content
        // picker would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))

        activity.findViewById<android.view.View>(R.id.wallpaper_set).performClick()
        var home: Intent? = null
        // Polls for up to 20 s in 100 ms steps. Started intents without the HOME category are
        // consumed and skipped, so only the home intent ends the loop.
        val deadline = System.currentTimeMillis() + 20000
        while (home == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { if (it.hasCategory(Intent.CATEGORY_HOME)) home = it }
        }
        // If no home intent arrived in time, home!! throws and the test fails.
        assertEquals(app.packageName, home!!.`package`)
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertTrue(activity.isFinishing)
    }
}
