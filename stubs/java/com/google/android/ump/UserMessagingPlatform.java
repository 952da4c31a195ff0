// Stand-in for Google's consent SDK: by default no consent form is required; only a test can require one.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    // Test hook: true makes the form available and consent REQUIRED; false restores the default.
    public static void setConsentRequiredForTest(boolean required) {
        consentInformation.setConsentRequired(required);
    }

    // Loads at once; without an available form the load fails, as in the real SDK.
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        if (!consentInformation.isConsentFormAvailable()) {
            failureListener.onConsentFormLoadFailure(new FormError("No available form."));
            return;
        }
        successListener.onConsentFormLoadSuccess(new ConsentForm() {
            // Showing the form stands for the user giving consent.
            @Override
            public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
                consentInformation.setConsentObtained();
                dismissedListener.onConsentFormDismissed(null);
            }
        });
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
