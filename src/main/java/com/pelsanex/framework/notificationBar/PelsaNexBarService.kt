package com.pelsanex.framework.notificationBar

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.pelsanex.framework.R

/**
 * Keeps the notification bar on screen as an ongoing foreground notification whose buttons open
 * BarActionActivity.
 */
class PelsaNexBarService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Channels exist only from API 26 on. Creating one that already exists changes nothing, so
        // every start may repeat it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Low importance: the bar stays in the shade without sound.
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Notification bar", NotificationManager.IMPORTANCE_LOW)
            )
        }
        // The small icon is the app's launcher icon and the title is its label.
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle(applicationInfo.loadLabel(packageManager))
            .setOngoing(true)
            .setShowWhen(false)
        // A notification shows at most three actions, so the seven buttons are the bar's own view.
        val bar = RemoteViews(packageName, R.layout.notification_bar)
        // ACTIONS and BUTTONS are paired by index, so both lists must keep the same order and
        // length.
        ACTIONS.forEachIndexed { index, (title, action) ->
            val actionIntent = Intent(this, BarActionActivity::class.java)
                .setAction("com.pelsanex.framework.notificationBar.action.$action")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Distinct request codes keep each action its own PendingIntent.
            val pendingIntent = PendingIntent.getActivity(
                this, index, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )
            bar.setTextViewText(BUTTONS[index], title)
            bar.setOnClickPendingIntent(BUTTONS[index], pendingIntent)
        }
        // Every start rebuilds the whole view and sets it again.
        builder.setCustomContentView(bar)
        // Must run promptly, since the bar is started with startForegroundService.
        startForeground(NOTIFICATION_ID, builder.build())
        // START_STICKY lets the system restart the service after killing it; the null intent it
        // then passes is not read here.
        return START_STICKY
    }

    override fun onDestroy() {
        // Stopping the service removes the notification with it.
        stopForeground(true)
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "pelsanex_bar"
        /**
         * A fixed id, so each start replaces the same notification instead of adding another.
         */
        private const val NOTIFICATION_ID = 4711

        // Button titles and the action suffixes BarActionActivity handles.
        private val ACTIONS = listOf(
            "Search" to "search",
            "Camera" to "camera",
            "Settings" to "settings",
            "Calculator" to "sc",
            "PDF" to "pdf",
            "Currency" to "cc",
            "Weight" to "wt"
        )
        /**
         * One view id for each entry of ACTIONS, in the same order.
         */
        private val BUTTONS = listOf(
            R.id.bar_search, R.id.bar_camera, R.id.bar_settings,
            R.id.bar_sc, R.id.bar_pdf, R.id.bar_cc, R.id.bar_wt
        )
    }
}
