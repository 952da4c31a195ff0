/*
 * Inflates one banner view and, once initialize is called with a lifecycle owner, drives its
 * visibility and text from two observed SubscriptionHelper values. The premiumStatus observer
 * shows the banner only when promotion is enabled, the user lacks premium and a save percentage
 * exists, and hides it otherwise. The savePercent observer can only show it, and picks the text: a
 * free-trial offer or a discount message. Tapping the banner opens SubscriptionActivity.
 */
package com.pelsanex.framework.ui.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.pelsanex.framework.R
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import kotlinx.android.synthetic.main.view_premium_bar.view.*
import org.threeten.bp.Period

public class PremiumBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_premium_bar, this, true)
        orientation = VERTICAL
    }

    fun initialize(lifecycleOwner: LifecycleOwner) {
        // Starts hidden so nothing shows before either observer has data.
        premium_bar_view.visibility = View.GONE
        SubscriptionHelper.premiumStatus.observe(lifecycleOwner, Observer {
            // Requiring savePercent keeps the banner hidden until there is text for it.
            if (SubscriptionHelper.shouldPromotePremium() && !it && SubscriptionHelper.savePercent.value != null)
                premium_bar_view.visibility = View.VISIBLE
            else
                premium_bar_view.visibility = View.GONE
        })
        SubscriptionHelper.savePercent.observe(lifecycleOwner, Observer {
            // This branch never hides the banner; hiding is left to the premiumStatus observer.
            if (SubscriptionHelper.shouldPromotePremium() && !SubscriptionHelper.hasPremium())
                premium_bar_view.visibility = View.VISIBLE
            if (SubscriptionHelper.subscriptionData.value?.trialAvailable == true) {
                // Falls back to 7 days when the trial period can't be read from the offer
                var trialDays = 7
                try {
                    val monthlySkuDetails = SubscriptionHelper.monthlySkuDetails!!
                    val trialOffer = monthlySkuDetails.product.subscriptionOptions!!.freeTrial!!
                    // Reads the day component of the first pricing phase's ISO-8601 period, e.g.
                    // "P7D" gives 7.
                    trialDays = Period.parse(trialOffer.pricingPhases.first().billingPeriod.iso8601).days
                } catch (e: Exception) {}
                premium_bar_view.text = "TRY PREMIUM. $trialDays DAYS FREE!"
            } else {
                // The save percentage from savePercent is formatted into the discount string.
                premium_bar_view.text = context.getString(R.string.premium_discount, it)
            }
        })

        premium_bar_view.setOnClickListener {
            context.startActivity(Intent(context, SubscriptionActivity::class.java))
        }
    }
}
