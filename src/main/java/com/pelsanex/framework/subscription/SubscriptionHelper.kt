package com.pelsanex.framework.subscription

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pelsanex.framework.app.PelsaNexApplication
import com.pelsanex.framework.app.PelsaNexConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.UpdatedCustomerInfoListener
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Prices of the two plans as shown on the subscription screen. annuallyPrice is the yearly price's
 * monthly share, annuallyWholePrice the yearly price itself.
 */
data class SubscriptionData(
    val trialAvailable: Boolean,
    val monthlyPrice: String,
    val annuallyPrice: String,
    val annuallyWholePrice: String
)

/**
 * Holds billing state for the framework. initialize must run on the main thread, since it sets the
 * premium value directly.
 */
object SubscriptionHelper {
    private const val PREFERENCES = "pelsanex_subscription"
    private const val LAST_PREMIUM_KEY = "last_premium"
    private const val ENTITLEMENT_ID = "premium"

    private val premiumLiveData = MutableLiveData<Boolean>()
    private val savePercentLiveData = MutableLiveData<Int>()
    private val subscriptionLiveData = MutableLiveData<SubscriptionData>()

    val premiumStatus: LiveData<Boolean> = premiumLiveData
    val savePercent: LiveData<Int> = savePercentLiveData
    val subscriptionData: LiveData<SubscriptionData> = subscriptionLiveData

    /**
     * Null until offerings load, and it stays null if the chosen offering has no monthly package.
     */
    var monthlySkuDetails: Package? = null
        private set
    private var annuallyPackage: Package? = null

    private fun preferences(context: Context) =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun initialize(context: Context) {
        val appContext = context.applicationContext
        // Starts from the last known state until billing reports the customer's entitlements.
        premiumLiveData.value = preferences(appContext).getBoolean(LAST_PREMIUM_KEY, false)
        Purchases.configure(appContext, PelsaNexConfig.INSTANCE.revenueCatSDKKey)
        // Every customer info update billing reports passes through updatePremium.
        Purchases.sharedInstance.updatedCustomerInfoListener = UpdatedCustomerInfoListener {
            updatePremium(appContext, it)
        }
        Purchases.sharedInstance.getOfferings { offerings ->
            val offeringId = FirebaseRemoteConfig.getInstance()["premium_offering"].asString()
            // The offering named in remote config wins. An unknown or empty id falls back to the
            // current offering, and with no offering at all nothing is set.
            val offering = offerings[offeringId] ?: offerings.current ?: return@getOfferings
            val monthly = offering.monthly
            val annually = offering.annual
            monthlySkuDetails = monthly
            annuallyPackage = annually
            // Both packages are stored before this check, so one plan can be bought even when the
            // other is missing; prices and savings are then never posted.
            if (monthly == null || annually == null) return@getOfferings

            // Prices are in micros, 1,000,000 per currency unit, so 35.88 is 35880000.
            val monthlyMicros = monthly.product.price.amountMicros
            val annuallyMicros = annually.product.price.amountMicros
            // Posted before savePercent, whose observers read the trial flag from this value.
            subscriptionLiveData.postValue(
                SubscriptionData(
                    trialAvailable = annually.product.subscriptionOptions?.freeTrial != null,
                    monthlyPrice = monthly.product.price.formatted,
                    annuallyPrice = formatLike(annually.product.price.formatted, annuallyMicros / 12),
                    annuallyWholePrice = annually.product.price.formatted
                )
            )
            // What the yearly plan saves against twelve monthly payments: 19.99 vs 35.88 gives 44.
            savePercentLiveData.postValue(
                ((1 - annuallyMicros.toDouble() / (monthlyMicros * 12)) * 100).roundToInt()
            )
        }
    }

    /**
     * Puts the amount in place of the number in a store-formatted price, so "$19.99" with
     * 1665833 micros gives "$1.67".
     */
    private fun formatLike(formattedPrice: String, amountMicros: Long): String {
        // Locale.US always gives a dot, whatever the store string uses: "19,99 €" with 1665833
        // micros gives "1.67 €".
        val amount = String.format(Locale.US, "%.2f", amountMicros / 1_000_000.0)
        // Only the first number is replaced, and a string with no digit comes back unchanged.
        return formattedPrice.replaceFirst(Regex("[0-9][0-9.,]*"), amount)
    }

    private fun updatePremium(context: Context, customerInfo: CustomerInfo) {
        // Only the "premium" entitlement counts; any other id leaves premium false.
        val premium = ENTITLEMENT_ID in customerInfo.activeEntitlements
        // Saved so that the next start, and getLastPremium, begin from this state.
        preferences(context).edit().putBoolean(LAST_PREMIUM_KEY, premium).apply()
        // Billing may answer off the main thread.
        premiumLiveData.postValue(premium)
    }

    /**
     * Also false before any value is set.
     */
    fun hasPremium(): Boolean = premiumStatus.value == true

    // Read by the splash screen, which runs before billing answers.
    fun getLastPremium(): Boolean =
        preferences(PelsaNexApplication.instance).getBoolean(LAST_PREMIUM_KEY, false)

    fun shouldPromotePremium(): Boolean =
        FirebaseRemoteConfig.getInstance()["promote_premium"].asBoolean()

    // A plan that hasn't loaded throws NullPointerException, which the subscription screen catches.
    fun startMonthlySubscription(activity: Activity) {
        purchase(activity, monthlySkuDetails!!)
    }

    fun startAnnuallySubscription(activity: Activity) {
        purchase(activity, annuallyPackage!!)
    }

    private fun purchase(activity: Activity, packageToPurchase: Package) {
        // The callback writes the result through updatePremium, the same as the listener does.
        Purchases.sharedInstance.purchasePackage(activity, packageToPurchase) { customerInfo ->
            updatePremium(activity.applicationContext, customerInfo)
        }
    }
}
