// Stand-in for Google Mobile Ads (not served here): a banner that shows a plain "Test Ad" text.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private TextView testBanner;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    // Every load succeeds; loading again keeps the one banner text.
    public void loadAd(AdRequest request) {
        // Unlike the real AdView, loads without a size or unit id set.
        if (testBanner == null) {
            testBanner = new TextView(getContext());
            testBanner.setText("Test Ad");
            testBanner.setGravity(Gravity.CENTER);
            int height = adSize != null
                    ? Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density)
                    : LayoutParams.WRAP_CONTENT;
            addView(testBanner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }
}
