// Stand-in for the native ad templates view: a small vertical list of the ad's texts, built in code.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Unlike the real template view, which inflates a layout chosen by its XML attributes and also
 * fills icon, media, store and rating, this stub shows only four plain texts.
 */
public class TemplateView extends FrameLayout {
    private final LinearLayout content;
    private final TextView headline;
    private final TextView body;
    private final TextView advertiser;
    private final TextView callToAction;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        headline = addText(context);
        headline.setTypeface(null, Typeface.BOLD);
        body = addText(context);
        advertiser = addText(context);
        callToAction = addText(context);
        // Nothing is shown until an ad is set.
        content.setVisibility(GONE);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView addText(Context context) {
        TextView text = new TextView(context);
        content.addView(text);
        return text;
    }

    // A null ad shows nothing.
    public void setNativeAd(NativeAd ad) {
        if (ad == null) {
            content.setVisibility(GONE);
            return;
        }
        headline.setText(ad.getHeadline());
        body.setText(ad.getBody());
        advertiser.setText(ad.getAdvertiser());
        callToAction.setText(ad.getCallToAction());
        content.setVisibility(VISIBLE);
    }
}
