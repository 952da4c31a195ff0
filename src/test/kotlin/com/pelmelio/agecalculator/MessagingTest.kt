/*
 * Hands messages straight to a newly created messaging service and reads what the shadow
 * notification manager holds. A data message with a title and a body must post exactly one
 * notification on the firebaseNotifications channel, create that channel and open the splash
 * activity when tapped. A data message without a body, or a notification payload whose body is
 * null, must post nothing.
 */
package com.pelmelio.agecalculator

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.pelsanex.framework.firebase.MessagingService
import com.pelsanex.framework.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingTest : AppTest() {
    private val notificationManager
        get() = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Each call builds and creates its own service instance, then passes the message to
     * onMessageReceived.
     */
    private fun receive(message: RemoteMessage) =
        Robolectric.buildService(MessagingService::class.java).create().get().onMessageReceived(message)

    @Test
    fun aDataMessageShowsItsTitleAndBodyAndOpensTheApp() {
        receive(RemoteMessage(mapOf("title" to "New facts", "body" to "Ten facts about our lives"), null))

        val notification = shadowOf(notificationManager).allNotifications.single()
        assertEquals("New facts", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Ten facts about our lives", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("firebaseNotifications", notification.channelId)
        assertNotNull(notificationManager.getNotificationChannel("firebaseNotifications"))
        // The content intent is a PendingIntent; its shadow's saved intent names the activity that
        // a tap starts.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, opens.component!!.className)
    }

    @Test
    fun aMessageWithoutABodyShowsNothing() {
        receive(RemoteMessage(mapOf("title" to "New facts"), null))
        receive(RemoteMessage(emptyMap(), RemoteMessage.Notification("New facts", null)))

        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())
    }
}
