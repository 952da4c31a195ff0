package com.pelsanex.framework.app

import android.app.Application
import com.pelsanex.framework.notificationBar.PelsaNexBar
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Base application of the framework. The app's subclass fills PelsaNexConfig before calling
 * super.onCreate(), since everything started here reads it.
 */
open class PelsaNexApplication : Application() {
    // Themes are never set by the framework itself, so this is null unless the app assigns them.
    val currentTheme: Any?
        get() = PelsaNexConfig.INSTANCE.themes?.firstOrNull()

    override fun onCreate() {
        super.onCreate()
        // Set first: the remote config defaults read the app version through this instance.
        instance = this
        with(PelsaNexConsts) { FirebaseRemoteConfig.getInstance().setDefaults() }
        // Bar and billing start after the defaults are set, since billing reads the
        // "premium_offering" remote value.
        PelsaNexBar.initialize(this)
        SubscriptionHelper.initialize(this)
    }

    companion object {
        /**
         * Reading this before onCreate runs throws UninitializedPropertyAccessException.
         */
        lateinit var instance: PelsaNexApplication
            private set
    }
}
