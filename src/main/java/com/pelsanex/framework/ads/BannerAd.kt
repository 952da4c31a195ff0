/*
 * A layout that holds one banner, loads it through AdsHelper and hides it while the user has
 * premium.
 */
package com.pelsanex.framework.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.utils.Utils.getActivity
import com.google.android.gms.ads.AdView

class BannerAd(context: Context, attrs: AttributeSet?): LinearLayout(context, attrs) {
    init {
        // Construction fails when no banner unit is configured.
        if (PelsaNexConfig.INSTANCE.bannerAdUnitId == null) throw Exception("Banner ID missing")
        val adView = AdView(context)
        addView(adView)
        with(AdsHelper) { adView.loadBanner(context.getActivity()!!) }
        // The !! and the cast throw unless the context resolves to an AppCompatActivity. The
        // observer then follows that activity's lifecycle.
        SubscriptionHelper.premiumStatus.observe(context.getActivity()!! as AppCompatActivity) {
            adView.visibility = if (it) View.GONE else View.VISIBLE
        }
    }
}
