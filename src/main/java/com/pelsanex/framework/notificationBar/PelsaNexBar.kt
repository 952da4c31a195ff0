/*
 * Keeps a persisted on/off flag for a foreground service and keeps the running service in step
 * with it. initialize applies the stored flag, which defaults to off. setEnabled stores a new
 * value, starts or stops the service at once and logs the change to Firebase Analytics.
 */
package com.pelsanex.framework.notificationBar

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics

object PelsaNexBar {
    private fun updateVisibility(context: Context, visible: Boolean) {
        if (visible) {
            val startIntent = Intent(context, PelsaNexBarService::class.java)
            startIntent.action = "com.pelsanex.framework.notificationBar.action.startforeground"
            ContextCompat.startForegroundService(context, startIntent)
        } else {
            val stopIntent = Intent(context, PelsaNexBarService::class.java)
            context.stopService(stopIntent)
        }
    }

    fun initialize(context: Context) {
        updateVisibility(context, isEnabled(context))
    }

    fun isEnabled(context: Context) =
        context.getSharedPreferences("calconbar", Context.MODE_PRIVATE).getBoolean("isEnabled", false)

    fun setEnabled(context: Context, enabled: Boolean) {
        // apply() writes asynchronously, so the service switch below does not wait for the disk
        // write, though isEnabled in this process already reads the new value.
        context.getSharedPreferences("calconbar", Context.MODE_PRIVATE).edit()
            .putBoolean("isEnabled", enabled).apply()
        updateVisibility(context, enabled)
        FirebaseAnalytics.getInstance(context).logEvent(
            if (enabled) "calconbar_enabled" else "calconbar_disabled",
            null
        )
    }
}
