// Stand-in for Google Mobile Ads (not served here): every native load succeeds with a placeholder test ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    // The ad arrives later on the main looper, as the real SDK answers asynchronously.
    public void loadAd(AdRequest request) {
        if (nativeAdListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> nativeAdListener.onNativeAdLoaded(new NativeAd()));
        }
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;

        /**
         * Context and ad unit id are ignored; the real builder keeps them.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        // A load here never fails, so the listener never hears of a failure.
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeAdListener);
        }
    }
}
