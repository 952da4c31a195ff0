// Stand-in for Google Mobile Ads (not served here): events of a native ad load, no-ops by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
