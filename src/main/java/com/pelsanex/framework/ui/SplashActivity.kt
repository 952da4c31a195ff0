/*
 * Runs the launch screen: it logs daily and lifetime open counts, then decides whether to wait for
 * an app-open ad or go straight to the configured first activity. onCreate fills the per-day
 * counters through loadPreferencesData before the remote-config checks read them. Only after that
 * does it resolve consent, start an eight-second timer and call handleAd. The timer running out,
 * an ad failing to load or show, or an ad being dismissed each end in startTheApp, and the started
 * flag lets only the first of these open the next screen.
 */
package com.pelsanex.framework.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.PinkiePie
import com.pelsanex.framework.R
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.material.textview.MaterialTextView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get

class SplashActivity : AppCompatActivity() {
    /**
     * Assigned only in the branch of onCreate that waits for an ad, which is why onDestroy checks
     * isInitialized before cancelling it.
     */
    lateinit var timer: CountDownTimer
    private var startupTime: Long = 0
    private var firstOpen = false
    /**
     * Read from preferences only when the last open was today; on any other day it stays 0 for
     * this launch.
     */
    private var interstitialToday: Long = 0
    /**
     * Counts earlier opens on the same day: the first open of a day leaves 0, the second stores 0
     * + 1 = 1, and so on.
     */
    private var openToday: Long = 0
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Set once by startTheApp so that later timer or ad callbacks change nothing.
     */
    var started = false
        private set

    private fun handleAd() {
        // Without an app-open unit id there is nothing to wait for, so the splash ends at once
        // with no ad shown.
        if (PelsaNexConfig.INSTANCE.appOpenAdUnitId == null) {
            startTheApp(false)
            return
        }
        AdRequest.Builder().build()
        // The load callback is built here but not handed to a loader.
        val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                PinkiePie.DianePie()
                // A load that arrives after the timer or another callback has already started the
                // app is dropped.
                if (started) return
                // Stopping the timer leaves the full-screen callback as the one path that calls
                // startTheApp.
                timer.cancel()
                appOpenAd.fullScreenContentCallback = fullScreenContentCallback
                PinkiePie.DianePie()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                startTheApp(false)
            }
        }
        PinkiePie.DianePie()
    }

    /**
     * Dismissal and failure to show both hand over to startTheApp, passing whether the ad was
     * seen; the other two callbacks only log.
     */
    private val fullScreenContentCallback: FullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                startTheApp(true)
                firebaseAnalytics.logEvent("startup_interstitial_closed", null)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                startTheApp(false)
                firebaseAnalytics.logEvent("startup_interstitial_not_showed", null)
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                firebaseAnalytics.logEvent("startup_interstitial_showed", null)
            }

            override fun onAdImpression() {
                super.onAdImpression()
                firebaseAnalytics.logEvent("startup_interstitial_impression", null)
            }
        }

    private fun loadPreferencesData() {
        val prefs = getSharedPreferences("prefs", MODE_PRIVATE)
        val editor = prefs.edit()
        firstOpen = !prefs.contains("lastOpenDate")
        // Days are whole UTC days since the epoch, e.g. 1,728,000,000,000 ms / 86,400,000 gives
        // day 20,000.
        val today = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS
        val yesterday = today - 1
        var installDate = prefs.getLong("installDate", 0)
        // An install date of 0 means none is stored yet, so the first launch stamps today.
        if (installDate == 0L) {
            installDate = today
            editor.putLong("installDate", installDate)
        }
        val installDateFromToday = today - installDate
        val lastOpenDate = prefs.getLong("lastOpenDate", 0)
        if (lastOpenDate == today) {
            interstitialToday = prefs.getLong("interstitialToday", 0)
            openToday = prefs.getLong("openToday", 0) + 1
            editor.putLong("openToday", openToday)
        } else if (lastOpenDate == yesterday || lastOpenDate == 0L) {
            // If the app was installed on day 20,000 and opened on day 20,002,
            // installDateFromToday is 2 and continuous_use_day_3 is logged. Only days 1 to 4 after
            // install are logged, and only while continuousStart is still true.
            if (prefs.getBoolean("continuousStart", true) &&
                (installDateFromToday in 1..4)
            ) {
                FirebaseAnalytics.getInstance(this)
                    .logEvent(
                        "continuous_use_day_" + (installDateFromToday + 1),
                        null
                    )
            }
            editor.putLong("interstitialToday", 0)
            editor.putLong("openToday", 0)
        } else {
            // Skipping a day ends the streak for good, since nothing sets continuousStart back to
            // true.
            editor.putBoolean("continuousStart", false)
            editor.putLong("interstitialToday", 0)
            editor.putLong("openToday", 0)
        }
        editor.putLong("lastOpenDate", today)
        var globalOpenCount = prefs.getInt("globalOpenCount", 0)
        // The count is incremented before the compare, so app_open_1 to app_open_5 are logged for
        // the first five launches only, while the stored count keeps growing.
        if (++globalOpenCount < 6) {
            FirebaseAnalytics.getInstance(this).logEvent("app_open_$globalOpenCount", null)
        }
        editor.putInt("globalOpenCount", globalOpenCount)
        editor.apply()
    }

    private fun resolveUserConsent(onResolved: () -> Unit) {
        // On the very first open the consent check is skipped and the flow goes on at once.
        if (firstOpen) {
            onResolved()
            return
        }
        val consentInformation = UserMessagingPlatform.getConsentInformation(this)
        val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()
        // A successful update with no form and a failed update both call onResolved, so a consent
        // problem never holds the splash.
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                if (consentInformation.isConsentFormAvailable) {
                    showConsentForm(consentInformation, onResolved)
                    firebaseAnalytics.logEvent("showed_consent_form", null)
                } else
                    onResolved()
            },
            ConsentInformation.OnConsentInfoUpdateFailureListener {
                onResolved()
            })
    }

    private fun showConsentForm(information: ConsentInformation, onResolved: () -> Unit) {
        UserMessagingPlatform.loadConsentForm(
            this,
            {
                // The form is shown only while consent is still required and the activity is not
                // finishing; onResolved then runs when the form is closed.
                if (information.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    if (!isFinishing) {
                        it.show(this) { onResolved() }
                    }
                } else
                    onResolved()
            },
            {
                // A load error is shown briefly, and the flow still goes on.
                Toast.makeText(this, "Consent form error: " + it.message, Toast.LENGTH_SHORT).show()
                onResolved()
            })
    }

    private fun startTheApp(showedAd: Boolean) {
        // The timer, the ad dismissal and each failure path can all reach here, but only the first
        // call gets past this guard.
        if (started) return
        started = true
        Log.d("Splash screen", "Proceeded")
        startActivity(
            Intent(
                this@SplashActivity,
                PelsaNexConfig.INSTANCE.firstActivity
            )
        )
        firebaseAnalytics.logEvent("splash_screen_ended", bundleOf("ad_showed" to showedAd))
        // Finishing removes the splash, so going back from the first activity does not return to
        // it.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        findViewById<MaterialTextView>(R.id.splash_app_name).text = PelsaNexConfig.INSTANCE.appName
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.logEvent("app_open", null)
        loadPreferencesData()
        // Read, but no splash skipping depends on it in this build.
        PelsaNexConfig.INSTANCE.skipSplashWhenDebug

        // With a daily cap of 1 and interstitialToday at 1, and skipping allowed by config, the
        // splash ends without waiting for an ad.
        if (interstitialToday >= FirebaseRemoteConfig.getInstance()["interstitial_at_startup_per_day"].asLong() &&
            FirebaseRemoteConfig.getInstance()["splash_skip_if_no_ad"].asBoolean()
        ) {
            startTheApp(false)
            return
        }

        // The ad wait happens only once the day's open count reaches the configured value, and
        // only for users not marked premium. With 2, for example, openToday 0 and 1 go straight
        // in.
        if (openToday >= FirebaseRemoteConfig.getInstance()["skip_interstitials_at_startup_per_day"].asLong()
            && !SubscriptionHelper.getLastPremium()
        ) {
            startupTime = System.currentTimeMillis()
            // Eight-second limit with 10 ms ticks; onTick is empty, so only onFinish matters.
            timer = object : CountDownTimer(8000, 10) {
                override fun onTick(millisLeft: Long) {
                }

                override fun onFinish() {
                    startTheApp(false)
                }
            }
            // The timer starts only once consent is resolved, so time spent on the form does not
            // count against it, and it exists before handleAd because onAdLoaded cancels it.
            resolveUserConsent {
                timer.start()
                handleAd()
            }
        } else {
            startTheApp(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A splash that is gone opens no main screen when its timer would have run out.
        if (::timer.isInitialized) timer.cancel()
    }
}
