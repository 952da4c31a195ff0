/*
 * Turns each Firebase Cloud Messaging message into a system notification. A message with no data
 * payload takes its title and body from its notification part; otherwise the data keys "title" and
 * "body" are used. showNotification is a Context extension in the companion, so other code holding
 * a Context can post the same kind of notification.
 */
package com.pelsanex.framework.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Random

class MessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        try {
            if (remoteMessage.data.isEmpty()) {
                showNotification(
                    remoteMessage.notification!!.title!!,
                    remoteMessage.notification!!.body!!
                )
            } else {
                showNotification(
                    remoteMessage.data["title"]!!,
                    remoteMessage.data["body"]!!
                )
            }
        } catch (e: NullPointerException) {
            // A missing notification part, title or body throws at a !! and ends here, so that
            // message shows no notification.
            e.printStackTrace()
        }
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
    }

    companion object {
        fun Context.showNotification(title: String, body: String) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification channels exist only from Android O; the builder below names this same
            // channel ID on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelID = "firebaseNotifications"
                val notificationChannel = NotificationChannel(
                    channelID, "Push notifications", NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationChannel.description = "Our news"
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.BLUE
                notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
                notificationManager.createNotificationChannel(notificationChannel)
            }
            // The small icon is the app's own icon, read from its ApplicationInfo.
            val builder = NotificationCompat.Builder(this, "firebaseNotifications")
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(
                    packageManager.getApplicationInfo(
                        packageName,
                        PackageManager.GET_META_DATA
                    ).icon
                )
                .setContentTitle(title)
                .setContentText(body)
                .setContentInfo("Info")
            // Tapping the notification opens the app's launch activity.
            builder.setContentIntent(
                PendingIntent.getActivity(
                    this,
                    0,
                    packageManager.getLaunchIntentForPackage(applicationContext.packageName),
                    0
                )
            )
            // A random ID makes each message a separate notification instead of replacing the
            // previous one.
            notificationManager.notify(Random().nextInt(), builder.build())
        }
    }
}
