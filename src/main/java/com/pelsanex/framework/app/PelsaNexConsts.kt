/*
 * Sets Firebase Remote Config defaults by writing fixed values into the map from
 * PelsaNexConfig.INSTANCE.remoteConfigDefaults and passing that map to setDefaultsAsync. The
 * values cover ad timing, rating prompts, banners, premium offers and version checks.
 */
package com.pelsanex.framework.app

import com.pelsanex.framework.firebase.UpdateChecker
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object PelsaNexConsts {
    fun FirebaseRemoteConfig.setDefaults() {
        // The entries are written into that map in place, so they replace any values it already
        // held under the same keys.
        setDefaultsAsync(PelsaNexConfig.INSTANCE.remoteConfigDefaults.apply {
            // Both version keys default to the running app version taken from UpdateChecker.
            this["required_version"] = UpdateChecker.appVersion
            this["newest_version"] = UpdateChecker.appVersion
            this["interstitial_at_startup_on_first_open"] = false
            this["interstitial_at_startup_per_day"] = 3
            this["skip_interstitials_at_startup_per_day"] = 0
            this["interstitial_cooldown"] = 35
            this["rate_app_on_session"] = 5
            this["rate_app_on_day"] = 3
            this["resume_dialog_freq_mins"] = 10
            this["smart_banners"] = true
            this["show_banner"] = true
            this["icon_ad"] = true
            this["promote_premium"] = false
            this["install_source_survey"] = false
            this["people_joined_subscription"] = "4,258"
            this["splash_skip_if_no_ad"] = true
            this["premium_offering"] = "default"
        })
    }
}
