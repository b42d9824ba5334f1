/*
 * Turns Firebase Cloud Messaging pushes into system notifications and sends refreshed registration
 * tokens to the app's backend. onMessageReceived reads string fields from the data map. When an
 * icon or image URL is present, it downloads bitmaps through Glide and blocks until they arrive,
 * then passes everything to the static postNotification. postNotification builds the tap intent,
 * the pending intent, the channel and the style. A non-empty theme id sends taps to ThemesActivity
 * with extras; otherwise taps open the Launcher or, for an http link, a view intent. onNewToken
 * uploads on an IO scope that onDestroy cancels.
 */
package com.welrovan.smart.android.beta.gcm

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.android.launcher3.Utilities
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.welrovan.smart.android.beta.Launcher
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.dytheme.api.DyApiService
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity
import com.welrovan.smart.android.beta.wizard.WelcomeWizard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class MyFirebaseMessagingService: FirebaseMessagingService() {

    companion object {

        private const val TAG = "MessagingService"

        /**
         * Posts nothing and returns silently on Android 13+ when POST_NOTIFICATIONS is not
         * granted. It is static, so any Context can post with it, and it declares Exception so
         * callers wrap it in try/catch.
         */
        @Throws(Exception::class)
        fun postNotification(
            context: Context,
            title: String,
            messageBody: String,
            icon: Bitmap?,
            image: Bitmap?,
            id: String,
            type: String?,
            click: String
        ) {
            if (Utilities.ATLEAST_T &&
                context.checkSelfPermission(
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            // The id alone decides the kind of notification: a non-empty id makes it a theme
            // recommendation, and type and click only refine the tap target.
            val isThemeNotification = id.isNotEmpty()
            val notificationIntent = (if (isThemeNotification) Intent(context, ThemesActivity::class.java)
            else Intent(context, Launcher::class.java)).let {
                // With an empty id and a click such as "http…", the Launcher intent is dropped for
                // an ACTION_VIEW intent on that URL. With a non-empty id, the same link only
                // becomes data on the ThemesActivity intent.
                if (!isThemeNotification && click.isNotEmpty() && click.startsWith("http")) {
                    Intent(Intent.ACTION_VIEW, Uri.parse(click))
                } else {
                    // A non-http click is kept as data on the chosen activity intent rather than
                    // opened directly.
                    if(click.isNotEmpty()) it.setData(Uri.parse(click))
                    it
                }
            }
            if (isThemeNotification) {
                notificationIntent.putExtra("ID", id)
                notificationIntent.putExtra("TYPE", type)
                notificationIntent.putExtra("FROM", "PROMO_NOTIFICATION")
            }
            // Plain assignment replaces any flags already set, so CLEAR_TOP must be added after
            // it. NEW_TASK is required because the intent may be started from the service, not an
            // activity.
            notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // API 31+ requires an explicit mutability flag. ONE_SHOT lets a tap fire once, and
            // UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent.
            val pendingIntentFlag =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
                else PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
            // The request code is the id hash, so theme notifications for different ids keep
            // separate PendingIntents instead of overwriting each other's extras.
            val pendingIntent =
                PendingIntent.getActivity(
                    context,
                    id.hashCode() /* Request code */,
                    notificationIntent,
                    pendingIntentFlag
                )

            // On O+ the builder needs a channel id, fetched per kind with a key and a user-visible
            // name. Older versions use the channel-less builder.
            val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder(
                    context,
                    WelcomeWizard.getNotificationChannelId(
                        context.applicationContext,
                        if (isThemeNotification) "theme_notification" else "message",
                        if (isThemeNotification) "Theme Recommendation" else "Important Message"
                    )
                )
            } else {
                NotificationCompat.Builder(context.applicationContext)
            }

            // When no icon was downloaded, the large icon falls back to a bundled bitmap chosen by
            // the notification kind.
            notificationBuilder
                .setLargeIcon(
                    icon ?: BitmapFactory.decodeResource(
                        context.resources,
                        if (isThemeNotification) com.welrovan.smart.android.beta.snakegame.R.drawable.app_launcher_theme else  R.mipmap.ic_notification
                    )
                )
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentInfo(messageBody)

            // The expanded big-picture style is applied only when the image download succeeded.
            if (image != null) {
                notificationBuilder.setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(image)
                        .setBigContentTitle(title)
                        .setSummaryText(messageBody)
                )
            }

            notificationBuilder
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

            val notificationManager =
                if (Utilities.ATLEAST_M) context.getSystemService(NotificationManager::class.java)
                else context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The notification id is the title hash, so a new push with the same title replaces
            // the visible one, while different titles stack.
            notificationManager.notify(title.hashCode(), notificationBuilder.build())
        }

    }

    /**
     * Shared by every token upload launched in onNewToken and cancelled in onDestroy.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO)

    /**
     * Returns null for empty or non-http links and for any load failure. Glide's get() blocks, so
     * it runs on the IO dispatcher.
     */
    private suspend fun loadBitmap(link: String, w: Int, h: Int): Bitmap? {
        try {
            return if (link.isNotEmpty() && link.startsWith("http")) {
                withContext(Dispatchers.IO) {
                    Glide.with(applicationContext).asBitmap().load(link).submit().get()
                }
            } else {
                null
            }
        } catch (_: Exception) {
        }
        return null
    }


    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Only data payloads produce a notification here; notification-only messages are merely
        // logged.
        if (message.data.isNotEmpty()) {
            Log.d(
                TAG,
                "Message data payload: " + message.data
            )
            try {
                // Missing keys become empty strings, so a push without "id" is treated as a plain
                // message.
                val title = message.data["title"] ?: "" // title
                val body = message.data["msg"] ?: "" // description
                val id = message.data["id"] ?: "" // theme id
                val clickAction = message.data["clickAction"] ?: "" //shared link
                val imageUrl = message.data["image"] ?: ""
                val iconUrl = message.data["icon"] ?: ""
                val itemType = message.data["type"] ?: ""
                // runBlocking keeps onMessageReceived from returning until both downloads finish
                // and the notification is posted.
                if(imageUrl.isNotEmpty() || iconUrl.isNotEmpty()) {
                    runBlocking {
                        try {
                            val icon = loadBitmap(iconUrl, 96, 96)
                            val dm = applicationContext.resources.displayMetrics
                            // Passes the screen width and half of it, e.g. 1080 and 540 on a
                            // 1080-pixel-wide display.
                            val image = loadBitmap(imageUrl, dm.widthPixels, dm.widthPixels / 2)
                            postNotification(
                                this@MyFirebaseMessagingService,
                                title,
                                body,
                                icon,
                                image,
                                id,
                                itemType,
                                clickAction
                            )
                        } catch (e: Exception) {
                            Log.e("FCM", "Error while posting notification", e)
                        }
                    }
               } else {
                    // Without any URL, there is nothing to download, so the notification is posted
                    // directly with no bitmaps.
                    try {
                        postNotification(
                            this@MyFirebaseMessagingService,
                            title,
                            body,
                            null, null,
                            id, itemType, clickAction
                               )
                    } catch (e: Exception) {
                        Log.e("FCM", "Error while posting notification", e)
                    }
               }
            } catch (_: Exception) {
            }
        } else {
            val notification = message.notification
            if (notification != null) {
                try {
                    Log.d(
                        TAG,
                        "Message notification : " + notification.title + " - " + notification.body
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        try {
            // The upload runs off the calling thread on the service scope.
            serviceScope.launch {
                DyApiService.updateFirebaseToken(applicationContext, token)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onDestroy() {
        try {
            // Cancelling before super.onDestroy stops any token upload still in flight once the
            // service goes away.
            serviceScope.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
