package com.pelsanex.framework.ads

import android.app.Activity
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/**
 * Lets the settings screen offer the ads consent form again after startup.
 */
object AdsConsent {
    /**
     * The callback runs once the update request answers.
     */
    fun isConsentFormAvailable(activity: Activity, callback: (Boolean) -> Unit) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        // The request treats the user as not under the age of consent.
        val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            { callback(consentInformation.isConsentFormAvailable) },
            // A failed update answers false, so the caller hides the consent entry.
            { callback(false) }
        )
    }

    /**
     * Load errors and the form's dismissal are both ignored, so the caller learns nothing about
     * the outcome.
     */
    fun openConsentForm(activity: Activity) {
        UserMessagingPlatform.loadConsentForm(
            activity,
            { consentForm -> consentForm.show(activity) { } },
            { }
        )
    }
}
