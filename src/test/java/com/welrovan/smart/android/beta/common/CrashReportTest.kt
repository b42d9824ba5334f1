/*
 * Checks that crash files left in the crash folder are sent on the next start and then deleted.
 * The check goes against a local report server whose per-user count is read back before and after.
 * The plain Application keeps the app's own start-up from running. setUp makes the folder and
 * clears the "crash" preferences, so each test begins with no saved crash state.
 */
package com.welrovan.smart.android.beta.common

import android.app.Application
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrashReportTest {

    private lateinit var dir: File

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        dir = File(app.filesDir, "CMM2_crash").apply { mkdirs() }
        app.getSharedPreferences("crash", 0).edit().clear().commit()
    }

    /**
     * Reads the JSON "count" of reports stored for the user id, asking the endpoint that
     * HostSettings.url gives, which a host setting can point at a local server.
     */
    private fun reportsFor(userId: String): Int {
        val url = URL(HostSettings.url("https://report-api.example:8443/cmm/api/beta/v1/report") + "?userid=" + userId)
        return JSONObject(url.readText()).getInt("count")
    }

    @Test
    fun crashFileIsSentOnNextStartAndRemoved() {
        val app = RuntimeEnvironment.getApplication()
        // The Version line differs from the version passed to onStart, so this file must be left
        // in place.
        val stale = File(dir, "File_old.txt").apply {
            writeText("Error Report\nVersion: 1.0.0\nStack:\njava.lang.IllegalStateException")
            setLastModified(System.currentTimeMillis() - 60_000)
        }
        Crash.onStart(app, dir, "2.2.8")
        assertTrue("a report of another version is not sent", stale.exists())
        stale.delete()

        val userId = Crash.getUserid(app)
        val before = reportsFor(userId)
        val file = File(dir, "File_Dec_18_01_02_03.txt")
        file.writeText("Error Report\nVersion: 2.2.8\nStack:\njava.lang.IllegalStateException: boom")
        Crash.onStart(app, dir, "2.2.8")

        // Sending runs in the background. The loop idles the main looper for up to ten seconds
        // until the file is gone, and then the server must hold exactly one more report.
        val end = System.currentTimeMillis() + 10_000
        while (file.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue("the sent report is removed", !file.exists())
        assertEquals(before + 1, reportsFor(userId))
    }
}
