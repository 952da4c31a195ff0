/*
 * Exercises the notification bar through BarActionActivity, which receives either a view link or
 * an intent whose action carries the bar's action prefix. The link enables the bar, logs
 * calconbar_enabled, finishes at once and starts PelsaNexBarService. That service's foreground
 * notification holds a row of seven buttons, and each tap starts BarActionActivity again with an
 * action whose last segment names the tool. The settings action leads to a switch that turns the
 * bar off and stops the service, and the action for an app that is not installed opens that app's
 * web link.
 */
package com.pelmelio.agecalculator

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelsanex.framework.R as FrameworkR
import com.pelsanex.framework.notificationBar.BarActionActivity
import com.pelsanex.framework.notificationBar.PelsaNexBar
import com.pelsanex.framework.notificationBar.PelsaNexBarService
import com.pelsanex.framework.notificationBar.SettingsPreferences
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
class NotificationBarTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun barAction(intent: Intent) = Robolectric.buildActivity(BarActionActivity::class.java, intent).setup().get()

    /**
     * Builds the full action string; the bar's buttons use the same prefix, and the part after the
     * last dot names the tool.
     */
    private fun action(name: String) = Intent("com.pelsanex.framework.notificationBar.action.$name")

    @Test
    fun theCalconbarLinkStartsTheBarWithItsSevenButtons() {
        val activity = barAction(Intent(Intent.ACTION_VIEW, Uri.parse("agecalculator://calconbar")))
        assertTrue(activity.isFinishing)
        assertTrue(PelsaNexBar.isEnabled(app))
        assertTrue("calconbar_enabled" in FirebaseAnalytics.loggedEvents)

        val start = shadowOf(app).nextStartedService
        assertEquals(PelsaNexBarService::class.java.name, start.component!!.className)
        // startCommand(0, 1) delivers the start intent with flags 0 and start id 1, after which
        // the service holds a foreground notification.
        val service = Robolectric.buildService(PelsaNexBarService::class.java, start).create().startCommand(0, 1).get()
        // The notification's remote views are applied into a throwaway FrameLayout, which gives
        // real Button views whose clicks send their intents.
        val bar = shadowOf(service).lastForegroundNotification.contentView.apply(app, FrameLayout(app)) as ViewGroup
        val tapped = (0 until bar.childCount).map { bar.getChildAt(it) as Button }.map { button ->
            button.performClick()
            val started = shadowOf(app).nextStartedActivity
            assertEquals(BarActionActivity::class.java.name, started.component!!.className)
            // Each label is paired with the segment after the action's last dot, so an action
            // ending in .sc pairs with Calculator.
            button.text.toString() to started.action!!.substringAfterLast('.')
        }
        assertEquals(listOf("Search" to "search", "Camera" to "camera", "Settings" to "settings", "Calculator" to "sc",
            "PDF" to "pdf", "Currency" to "cc", "Weight" to "wt"), tapped)
    }

    @Test
    fun theSettingsActionOpensTheSwitchThatTurnsTheBarOff() {
        PelsaNexBar.setEnabled(app, true)
        val activity = barAction(action("settings"))
        val settings = Robolectric.buildActivity(SettingsPreferences::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentById(FrameworkR.id.pelsanex_settings) as PreferenceFragmentCompat
        val switch = fragment.findPreference<SwitchPreferenceCompat>("isEnabled")!!
        assertTrue(switch.isChecked)

        switch.performClick()
        assertFalse(PelsaNexBar.isEnabled(app))
        assertEquals(PelsaNexBarService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun anAppThatIsNotInstalledOpensItsLink() {
        val activity = barAction(action("sc"))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://link-sc.example/open", opened.dataString)
    }
}
