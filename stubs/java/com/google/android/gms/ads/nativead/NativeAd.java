// Stand-in for Google Mobile Ads (not served here): a native ad; new NativeAd() is the placeholder test ad.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public class NativeAd {
    /**
     * Fixed texts; a real ad carries served ones.
     */
    public String getHeadline() {
        return "Test Ad";
    }

    public String getBody() {
        return "This is a test ad.";
    }

    public String getCallToAction() {
        return "Learn more";
    }

    public String getAdvertiser() {
        return "Test advertiser";
    }

    // The test ad has no store, rating or icon.
    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
