// Stand-in for the RevenueCat billing library (not served here): a fixed catalogue, and a purchase never completes as paid.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context

/**
 * The real callback also has onError; this one has only onReceived.
 */
fun interface ReceiveOfferingsCallback {
    fun onReceived(offerings: Offerings)
}

/**
 * The real callback also gets the transaction and has onError.
 */
fun interface PurchaseCallback {
    fun onCompleted(customerInfo: CustomerInfo)
}

fun interface UpdatedCustomerInfoListener {
    fun onReceived(customerInfo: CustomerInfo)
}

class Purchases private constructor(val apiKey: String?) {
    // Every configured instance starts unpaid; only setPremiumForTest changes this.
    private var customerInfo = CustomerInfo(emptySet())

    /**
     * Like the real library, a newly set listener is told the current customer info at once.
     */
    var updatedCustomerInfoListener: UpdatedCustomerInfoListener? = null
        set(value) {
            field = value
            value?.onReceived(customerInfo)
        }

    fun getOfferings(callback: ReceiveOfferingsCallback) {
        callback.onReceived(catalogue)
    }

    /**
     * No store is reachable, so the purchase ends without payment: the callback gets the customer
     * info unchanged.
     */
    fun purchasePackage(activity: Activity, packageToPurchase: Package, callback: PurchaseCallback) {
        callback.onCompleted(customerInfo)
    }

    companion object {
        lateinit var sharedInstance: Purchases
            private set

        @JvmStatic
        fun configure(context: Context, apiKey: String?): Purchases {
            sharedInstance = Purchases(apiKey)
            return sharedInstance
        }

        /**
         * Test hook, the only way to make the customer paid: sets or clears the "premium"
         * entitlement and notifies the listener. Requires configure to have run.
         */
        @JvmStatic
        fun setPremiumForTest(premium: Boolean) {
            val instance = sharedInstance
            instance.customerInfo = CustomerInfo(if (premium) setOf("premium") else emptySet())
            instance.updatedCustomerInfoListener?.onReceived(instance.customerInfo)
        }

        private val catalogue: Offerings by lazy {
            val monthly = Package(
                "\$rc_monthly",
                StoreProduct(
                    "premium_monthly",
                    Price("\$2.99", 2_990_000L, "USD"),
                    Period("P1M"),
                    SubscriptionOptions(freeTrial = null)
                )
            )
            val annual = Package(
                "\$rc_annual",
                StoreProduct(
                    "premium_annual",
                    Price("\$19.99", 19_990_000L, "USD"),
                    Period("P1Y"),
                    // The trial option's phases: seven free days, then the yearly base plan.
                    SubscriptionOptions(
                        freeTrial = SubscriptionOption(
                            listOf(PricingPhase(Period("P7D")), PricingPhase(Period("P1Y")))
                        )
                    )
                )
            )
            val offering = Offering("default", monthly, annual)
            Offerings(offering, mapOf(offering.identifier to offering))
        }
    }
}
