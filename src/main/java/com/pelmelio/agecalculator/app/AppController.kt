package com.pelmelio.agecalculator.app

import com.pelmelio.agecalculator.ui.activities.MainActivity
import com.pelsanex.framework.app.PelsaNexApplication
import com.pelsanex.framework.app.PelsaNexConfig

/**
 * The app's start: fills the framework's configuration before any screen reads it, then lets the
 * framework start up.
 */
class AppController : PelsaNexApplication() {

    override fun onCreate() {
        // Set before super.onCreate() so that getInstance() is not null while the framework starts
        // up.
        instance = this
        with(PelsaNexConfig.INSTANCE) {
            appName = "Age Calculator"
            firstActivity = MainActivity::class.java
            appScheme = "agecalculator"
            termsOfUseLink = "https://pelmelio.example/terms-of-use"
            privacyPolicyLink = "https://pelmelio.example/privacy-policy"
            // The ad network's published test units; the ad stand-in serves them.
            appOpenAdUnitId = "ca-app-pub-3940256099942544/9257395921"
            bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111"
            interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712"
            nativeAdUnitId = "ca-app-pub-3940256099942544/2247696110"
        }
        // Must stay last: the framework's onCreate starts remote config, the bar and billing, and
        // these read the values set above.
        super.onCreate()
    }

    companion object {
        /**
         * Null until onCreate runs.
         */
        private var instance: AppController? = null

        @JvmStatic
        fun getInstance(): AppController? = instance
    }
}
