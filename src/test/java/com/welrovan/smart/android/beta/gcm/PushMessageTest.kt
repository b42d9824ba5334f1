/*
 * Robolectric test of MyFirebaseMessagingService turning data messages into notifications and
 * handling a new token. Each message is an intent with string extras, passed to a freshly created
 * service through startCommand. Theme messages must open ThemesActivity with their id, and
 * messages with clickAction must open a VIEW intent for that URL. Notifications are looked up by
 * the hash code of their title. The test then sets a pending token flag in the UserRemoteConfig
 * preferences, delivers a new token, and polls until the flag has been cleared.
 */
package com.welrovan.smart.android.beta.gcm

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.welrovan.smart.android.beta.dytheme.api.DyApiService
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity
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

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun deliver(intent: Intent) {
        // Each delivery creates a new service instance and passes the intent through startCommand
        // with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Every pair becomes a string extra; for example, "title" to "New" yields the extra title=New.
     */
    private fun message(vararg pairs: Pair<String, String>) = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
        .putExtras(Bundle().apply { pairs.forEach { putString(it.first, it.second) } })

    @Test
    fun messagesBecomeNotificationsAndTheNewTokenReachesTheStore() {
        // POST_NOTIFICATIONS is granted before any message is delivered.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        deliver(message("title" to "New", "msg" to "Hi", "id" to "12", "type" to "theme"))
        // Notifications are looked up by the title's hash code, so "New" and "Other" below are two
        // separate notifications rather than one replaced.
        val theme = notifications.getNotification("New".hashCode())
        assertEquals("Hi", theme.extras.getString(Notification.EXTRA_TEXT))
        val open = shadowOf(theme.contentIntent).savedIntent
        assertEquals(ThemesActivity::class.java.name, open.component!!.className)
        assertEquals("12", open.getStringExtra("ID"))
        assertEquals("PROMO_NOTIFICATION", open.getStringExtra("FROM"))
        // A second theme message with another id checks that each notification opens with its own
        // ID extra and not the first one's.
        deliver(message("title" to "Other", "msg" to "Hi", "id" to "13", "type" to "theme"))
        assertEquals("13", shadowOf(notifications.getNotification("Other".hashCode()).contentIntent).savedIntent.getStringExtra("ID"))

        // With clickAction and no type, the notification must open the URL through ACTION_VIEW
        // rather than open ThemesActivity.
        deliver(message("title" to "Sale", "msg" to "Look", "clickAction" to "https://x.example"))
        val link = shadowOf(notifications.getNotification("Sale".hashCode()).contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://x.example", link.dataString)

        // initAct must report success before the token step; the test fails here if it does not.
        assertTrue(runBlocking { DyApiService.initAct(app) })
        val config = app.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
        config.edit().putBoolean("pending_token_update", true).commit()
        deliver(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "token-2"))
        val deadline = System.currentTimeMillis() + 20000
        // The flag is cleared off the test thread, so this polls for up to 20 seconds, checking
        // every 100 ms; the default of true treats a missing key as still pending.
        while (config.getBoolean("pending_token_update", true) && System.currentTimeMillis() < deadline) Thread.sleep(100)
        assertFalse(config.getBoolean("pending_token_update", true))
    }
}
