/*
 * Robolectric test of notifications shown on the lock screen. It adds active notifications to the
 * NLService shadow, connects the listener, and shows the lock with a screen-off broadcast. After
 * each step, the idle helper runs the looper and then measures and lays out every lock view, so
 * the list has positioned rows to read and swipe. Swiping a row dismisses its notification,
 * tapping a row unlocks and sends its intent, and the clear-all button cancels what remains. An
 * ongoing notification must still be listed on the next lock.
 */
package com.welrovan.smart.android.beta.screenlock

import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.settings.LockSetting
import com.welrovan.smart.android.beta.widget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNotificationListenerService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LockNotificationsTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        enableLockScreen(app)
        // Turns on notifications on the lock before the lock mode is set, for every test in this
        // class.
        LockSetting.get().setNotificationEnabled(true)
        LockSetting.get().setLockMode(0, false)
    }

    /**
     * Ongoing notifications are built without auto-cancel, so tapping or clearing is not expected
     * to remove them the way it removes the others.
     */
    private fun note(title: String, intent: PendingIntent? = null, ongoing: Boolean = false): Notification =
            Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(title).setContentText("message from $title")
                    .setContentIntent(intent).setAutoCancel(!ongoing).setOngoing(ongoing).build()

    /**
     * Nothing lays out the lock views in a test, so each one is measured and laid out at 1080 by
     * 1920; without this the list has no positioned children.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        lockViews(app).forEach {
            it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            it.layout(0, 0, 1080, 1920)
        }
    }

    /**
     * Reads only rows that are attached as children; a child without a title view is skipped, not
     * counted as an empty title.
     */
    private fun titles(list: RecyclerView) = (0 until list.childCount)
            .mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.titleTextView)?.text?.toString() }

    /**
     * first throws if no attached row shows the given title.
     */
    private fun row(list: RecyclerView, title: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.titleTextView)?.text?.toString() == title }

    /**
     * Starts at x 900, moves 90 px every 40 ms to reach x 0 after 400 ms, and lifts at 440 ms, all
     * at the row's vertical centre.
     */
    private fun swipeLeft(list: RecyclerView, row: View) {
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900f, y, 0))
        for (i in 1..10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, 900f - i * 90, y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, 0f, y, 0))
        // Called twice, so work that the first pass posts, such as removing the row, also runs
        // before the caller checks the list.
        idle()
        idle()
    }

    @Test
    fun lockListsNotificationsTapOpensSwipeDismissesClearAllEmpties() {
        val service = Robolectric.buildService(NLService::class.java).create().get()
        val active = Shadow.extract<ShadowNotificationListenerService>(service)
        val open = PendingIntent.getActivity(app, 1, Intent("com.example.OPEN_CHAT"), PendingIntent.FLAG_IMMUTABLE)
        active.addActiveNotification(app.packageName, 1, note("Anna", open))
        active.addActiveNotification(app.packageName, 2, note("Ben"))
        active.addActiveNotification(app.packageName, 3, note("Music", ongoing = true))
        // Posted under the android package; the assert below expects it to be left out of the
        // list.
        active.addActiveNotification("android", 4, note("CMM Launcher is running"))
        // The listener is connected only after the notifications are added, so they are already
        // active when it connects.
        service.onListenerConnected()

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        val lock = lockViews(app).single()
        val list = lock.findViewById<RecyclerView>(R.id.recycler_lock_notifications)
        // Rows appear in the order the notifications were added.
        assertEquals(listOf("Anna", "Ben", "Music"), titles(list))

        swipeLeft(list, row(list, "Ben"))
        assertEquals(listOf("Anna", "Music"), titles(list))
        // The swipe must also cancel notification id 2 through the listener, not just remove its
        // row.
        assertFalse(service.activeNotifications.any { it.id == 2 })

        row(list, "Anna").performClick()
        idle()
        assertTrue("a tap unlocks", lockViews(app).isEmpty())
        assertEquals("com.example.OPEN_CHAT", shadowOf(app).nextStartedActivity.action)
        // Anna's notification was auto-cancelling, so after the tap it must be gone from the
        // active list.
        assertFalse(service.activeNotifications.any { it.id == 1 })

        active.addActiveNotification(app.packageName, 5, note("Cara"))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        val again = lockViews(app).single()
        val list2 = again.findViewById<RecyclerView>(R.id.recycler_lock_notifications)
        // The ongoing Music row survives the earlier tap and swipe, and the newly added Cara row
        // follows it.
        assertEquals(listOf("Music", "Cara"), titles(list2))
        again.findViewById<View>(R.id.im_clear_all_notification).performClick()
        idle()
        // Only id 5 is checked; the container must be hidden but still take its space.
        assertTrue(service.activeNotifications.none { it.id == 5 })
        assertEquals(View.INVISIBLE, again.findViewById<View>(R.id.notification_container).visibility)
    }
}
