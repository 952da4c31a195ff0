/*
 * Base activity that adds analytics, a launch-time dialog chain, a resume prompt and an optional
 * exit dialog. onCreate sets up analytics and, only in the class configured as the first activity,
 * runs the update check, survey and rate dialogs in sequence. onPause and onResume share
 * wasPaused, so the resume prompt appears only after the app went to the background, and a
 * remote-config interval throttles it.
 */
package com.pelsanex.framework.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelsanex.framework.ads.AdsHelper
import com.pelsanex.framework.app.PelsaNexApplication
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.firebase.UpdateChecker
import com.pelsanex.framework.internal.utils.isApplicationInBackground
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.dialogs.ExitDialog
import com.pelsanex.framework.ui.dialogs.ResumeDialog
import com.pelsanex.framework.ui.dialogs.SurveyDialog
import com.pelsanex.framework.ui.dialogs.ratedialog.RateDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get

abstract class PelsaNexActivity(
    private val resumeDialogEnabled: Boolean = false,
    private val exitDialogEnabled: Boolean = false
) : AppCompatActivity() {
    private var wasPaused = false
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var lastInterstitialAdShowedMillis: Long = 0

    private fun startMainActivityFlow() {
        // Each step starts only from the previous step's callback, so a required update stops the
        // chain before the survey and the main-screen event.
        UpdateChecker.showUpdateDialogIfNeeded(this) {
            SurveyDialog(this).show {
                RateDialog(this).showIfMeetsConditions {
                    logMainScreenOpened()
                }
            }
        }
    }

    /**
     * Returns null and logs nothing until onCreate has set firebaseAnalytics.
     */
    open fun logEvent(eventName: String, bundle: Bundle? = Bundle()) =
        firebaseAnalytics?.logEvent(eventName, bundle)

    open fun logMainScreenOpened() =
        logEvent("main_screen_opened")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        PelsaNexApplication.instance.currentTheme
        // Runs on every onCreate of that class, recreations included, since savedInstanceState is
        // not checked.
        if (PelsaNexConfig.INSTANCE.firstActivity == this::class.java) {
            startMainActivityFlow()
        }
    }

    override fun onPause() {
        super.onPause()
        if (isApplicationInBackground(this)) {
            wasPaused = true
        }
    }

    override fun onResume() {
        super.onResume()
        logEvent("${this::class.java.simpleName}Opened")
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // With 30 minutes the window is 1,800,000 ms. lastInterstitialAdShowedMillis starts at 0,
        // so the first eligible resume in this instance always passes the time check.
        val resumeDialogFrequencyMins = remoteConfig["resume_dialog_freq_mins"].asLong().toInt()
        // lastInterstitialAdShowedMillis is set when the prompt hands on to its interstitial, so
        // the prompt comes at most once in the configured window.
        if (resumeDialogEnabled && wasPaused && !SubscriptionHelper.hasPremium() &&
            System.currentTimeMillis() - lastInterstitialAdShowedMillis > resumeDialogFrequencyMins * 60 * 1000
        ) {
            ResumeDialog(this).show {
                AdsHelper.showInterstitial(this)
                lastInterstitialAdShowedMillis = System.currentTimeMillis()
            }
        }
        // Cleared after every resume, so the next prompt again needs a fresh trip to the
        // background.
        wasPaused = false
        getSharedPreferences("shared_pelsanex_bar", MODE_PRIVATE).edit().putBoolean("pelsanex_active", false).apply()
    }

    override fun onBackPressed() {
        if (exitDialogEnabled) {
            // The activity only goes back when ExitDialog calls the passed lambda.
            ExitDialog(this, AdsHelper.getNativeAd()) { super.onBackPressed() }.show()
        } else {
            super.onBackPressed()
        }
    }
}
