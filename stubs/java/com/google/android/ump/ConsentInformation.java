// Stand-in for Google's consent SDK: the shared consent state (no form and NOT_REQUIRED unless a test says otherwise).
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {
    private boolean consentFormAvailable = false;
    /**
     * The real SDK reports UNKNOWN until an info update has succeeded, but this stub starts at
     * NOT_REQUIRED, and its update never changes the status.
     */
    private int consentStatus = ConsentStatus.NOT_REQUIRED;

    ConsentInformation() {
    }

    // Nothing to fetch: the update succeeds at once.
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        successListener.onConsentInfoUpdateSuccess();
    }

    public synchronized boolean isConsentFormAvailable() {
        return consentFormAvailable;
    }

    public synchronized int getConsentStatus() {
        return consentStatus;
    }

    synchronized void setConsentRequired(boolean required) {
        consentFormAvailable = required;
        consentStatus = required ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
    }

    synchronized void setConsentObtained() {
        consentStatus = ConsentStatus.OBTAINED;
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
