// Stand-in for Google Mobile Ads (not served here): an ad load error (the stand-in itself never fails).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
