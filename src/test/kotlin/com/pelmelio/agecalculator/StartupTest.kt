/*
 * Robolectric tests of how the app starts and of the dialogs around a session. The launcher splash
 * hands over to the main activity with its four pages. A rating prompt appears after a set number
 * of sessions. A required version above the app's own blocks the app with a dialog. A return from
 * another app brings up a resume prompt. Each test rewrites remote config defaults through
 * setRemoteConfig before starting the main activity, and finds dialogs through Robolectric's
 * record of the latest one shown.
 */
package com.pelmelio.agecalculator

import android.app.AlertDialog
import android.app.ActivityManager
import android.app.Dialog
import android.os.Process
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelmelio.agecalculator.ui.activities.MainActivity
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.firebase.UpdateChecker
import com.pelsanex.framework.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartupTest : AppTest() {
    private fun setRemoteConfig(key: String, value: Any) {
        // The shared defaults are copied into a new map before one key is overridden, so
        // PelsaNexConfig's own map stays unchanged and every other default is still set.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(HashMap(PelsaNexConfig.INSTANCE.remoteConfigDefaults).apply { put(key, value) })
    }

    /**
     * Null unless the latest dialog holds the star bar, so an unrelated dialog is not taken for
     * the rating prompt.
     */
    private fun ratePrompt(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.findViewById<View>(R.id.rotationRatingBar) != null }

    @Test
    fun launcherReachesMainActivityWithItsFourPages() {
        // A splash closed before its timer runs out opens nothing.
        val closed = Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        closed.pause().stop().destroy()
        // Idles another 9 s, the span after which the open splash below has finished, so a timer
        // still pending would have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertNull(shadowOf(closed.get()).nextStartedActivity)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash waits for an app-open ad as long as its timer allows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertTrue(splash.get().isFinishing)
        val next = shadowOf(splash.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(4, pager.adapter!!.count)
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(listOf("Calculator", "My Dates", "Famous", "Facts"),
            (0 until navigation.menu.size()).map { navigation.menu.getItem(it).title.toString() })
        assertEquals("Age Calculator", main.title.toString())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theRatePromptComesAfterTheSessionsAndThreeStarsLeadToFeedbackWhoseClosingGoesOn() {
        setRemoteConfig("rate_app_on_session", 2)
        // With the setting at 2, sessions one and two show no prompt and the third does.
        repeat(2) {
            startMain()
            assertNull(ratePrompt())
        }
        // Events are cleared before the third start so the checks below see only what that session
        // logs.
        FirebaseAnalytics.loggedEvents.clear()
        startMain()
        val prompt = ratePrompt()!!

        (prompt.findViewById<ViewGroup>(R.id.rotationRatingBar).getChildAt(2)).performClick()
        // Child 2 of the rating bar, counted from 0, is the third star; with three stars the
        // button reads Rate and leads to the feedback list.
        val submit = prompt.findViewById<android.widget.Button>(R.id.btnSubmit)
        assertEquals("Rate", submit.text.toString())
        submit.performClick()
        idle()
        val feedback = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("Your feedback is useful.", shadowOf(feedback).title.toString())
        assertEquals(6, feedback.listView.adapter.count)
        // main_screen_opened is held back while the feedback dialog is open and is logged only
        // once it is closed with back.
        assertFalse("main_screen_opened" in FirebaseAnalytics.loggedEvents)
        feedback.onBackPressed()
        idle()
        assertTrue("main_screen_opened" in FirebaseAnalytics.loggedEvents)
    }

    @Test
    fun aHigherRequiredVersionShowsADialogThatCannotBeDismissed() {
        // One above the app's own version is enough, for example 12 when the app is 11.
        setRemoteConfig("required_version", UpdateChecker.appVersion + 1)
        startMain()
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("Update required", shadowOf(dialog).title.toString())
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun comingBackFromAnotherAppShowsTheResumePromptOnceInItsWindow() {
        val main = startMain()
        val context = main.get()
        // Sets the importance that Robolectric's activity manager reports for this app's own
        // process.
        fun appImportance(importance: Int) = shadowOf(context.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo().apply { processName = context.packageName; pid = Process.myPid(); this.importance = importance }))

        // A pause and resume with no background state, as when moving within the app, brings up no
        // prompt.
        main.pause().resume()
        assertNull(ShadowDialog.getLatestDialog())

        // Cached before the pause and foreground before the resume imitate leaving for another app
        // and coming back.
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
        main.pause()
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        main.resume()
        val prompt = ShadowDialog.getLatestDialog()
        prompt.findViewById<View>(R.id.resume_button).performClick()
        assertFalse(prompt.isShowing)

        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
        main.pause()
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        main.resume()
        // The latest dialog is still the first prompt, so no second one was created within the
        // same window.
        assertSame(prompt, ShadowDialog.getLatestDialog())
    }
}
