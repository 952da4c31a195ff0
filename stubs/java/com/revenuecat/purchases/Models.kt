// Stand-in for the RevenueCat billing library's data types (not served here): only the fields the framework reads.
package com.revenuecat.purchases

class Offerings(val current: Offering?, val all: Map<String, Offering>) {
    operator fun get(identifier: String): Offering? = all[identifier]
}

class Offering(val identifier: String, val monthly: Package?, val annual: Package?)

class Package(val identifier: String, val product: StoreProduct)

class StoreProduct(
    val id: String,
    val price: Price,
    val period: Period?,
    val subscriptionOptions: SubscriptionOptions?
)

class Price(val formatted: String, val amountMicros: Long, val currencyCode: String)

class SubscriptionOptions(val freeTrial: SubscriptionOption?)

class SubscriptionOption(val pricingPhases: List<PricingPhase>)

class PricingPhase(val billingPeriod: Period)

class Period(val iso8601: String)

/**
 * Holds the identifiers of the entitlements that are active for the customer.
 */
class CustomerInfo(val activeEntitlements: Set<String>)
