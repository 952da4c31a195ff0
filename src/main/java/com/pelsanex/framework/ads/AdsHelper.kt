/*
 * Keeps pools of preloaded interstitial, native and rewarded ads and hands them out unless the
 * user has premium. The init block starts one self-rescheduling loop for each configured ad unit.
 * Each pass tops up a pool by counting the ads it holds plus the loads still in flight. Load
 * callbacks fill the pools and lower those counters. Showing an interstitial takes the oldest
 * pooled ad and tells registered listeners whether one is still available. The ad's show callback
 * restarts a cooldown read from remote config.
 */
package com.pelsanex.framework.ads

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.pelsanex.framework.app.PelsaNexApplication
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get

object AdsHelper {
    private val interstitialAds = ArrayList<InterstitialAd>()
    private val nativeAds = ArrayList<NativeAd>()
    private val rewardedAds = ArrayList<RewardedAd>()
    /**
     * Listeners are told whether an interstitial is pooled each time one loads or is shown. An
     * entry stays until removeInterstitialCallback is called with the same lambda instance.
     */
    private val interstitialCallbacks = ArrayList<(canShowInterstitial: Boolean) -> Unit>()

    /**
     * Set when an interstitial or a rewarded ad is shown. While it is zero, the first cooldown
     * check passes.
     */
    private var lastInterstitialAdShowedMillis = 0L

    /**
     * Counts loads that have started but not yet answered. They are added to the pool size so a
     * pass does not start loads beyond the cap.
     */
    private var interstitialsLoading = 0
    private var nativesLoading = 0
    private var rewardedLoading = 0

    init {
        PelsaNexConfig.INSTANCE.interstitialAdUnitId?.let {
            preloadInterstitials(it)
        }
        PelsaNexConfig.INSTANCE.nativeAdUnitId?.let {
            preloadNatives(it)
        }
        PelsaNexConfig.INSTANCE.rewardedAdUnitId?.let {
            preloadRewarded(it)
        }
    }

    private fun preloadInterstitials(interstitialId: String) {
        // The cap of two counts pooled plus in-flight ads. For example, one pooled and one loading
        // starts nothing.
        if (interstitialAds.size + interstitialsLoading < 2) {
            InterstitialAd.load(PelsaNexApplication.instance,
                interstitialId,
                AdRequest.Builder().build(),
                object: InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        interstitialsLoading--
                    }

                    override fun onAdLoaded(ad: InterstitialAd) {
                        super.onAdLoaded(ad)
                        interstitialAds.add(ad)
                        // Listeners run after the add, so canShowInterstitial reports true to
                        // them.
                        runInterstitialCallbacks()
                        interstitialsLoading--
                        ad.fullScreenContentCallback = object: FullScreenContentCallback() {
                            override fun onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent()
                                lastInterstitialAdShowedMillis = System.currentTimeMillis()
                            }
                        }
                    }
                })
            interstitialsLoading++
        }

        // This is posted again on every pass, whether or not the pool is full. The pool is
        // rechecked every 500 ms on the main thread, so it refills soon after an ad is taken.
        Handler(Looper.getMainLooper()).postDelayed({
            preloadInterstitials(interstitialId)
        }, 500)
    }

    private fun preloadNatives(nativeId: String) {
        // Up to four natives may be held or loading. Once two are pooled, a new ad is first
        // offered to the adapters.
        if (nativeAds.size + nativesLoading < 4) {
            AdLoader.Builder(PelsaNexApplication.instance, nativeId)
                .forNativeAd {
                    // The counter drops when an ad arrives, or when the load fails below.
                    nativesLoading--
                    if (nativeAds.size < 2) {
                        nativeAds.add(it)
                    } else {
                        var found = false
                        for (adapter in NativeAdsWrapperAdapter.allAdapters) {
                            if (adapter.fillListWithAd(it)) {
                                found = true
                                break
                            }
                        }
                        // An ad that no adapter takes is still pooled, so the pool can grow past
                        // two.
                        if (!found) {
                            nativeAds.add(it)
                        }
                    }
                }.withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        nativesLoading--
                    }
                }).build().loadAd(AdRequest.Builder().build())
            nativesLoading++
        }

        Handler(Looper.getMainLooper()).postDelayed({
            preloadNatives(nativeId)
        }, 500)
    }

    private fun preloadRewarded(rewardedId: String) {
        if (rewardedAds.size + rewardedLoading < 2) {
            RewardedAd.load(PelsaNexApplication.instance,
                rewardedId,
                AdRequest.Builder().build(),
                object: RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        rewardedLoading--
                    }

                    override fun onAdLoaded(ad: RewardedAd) {
                        super.onAdLoaded(ad)
                        rewardedAds.add(ad)
                        rewardedLoading--
                        ad.fullScreenContentCallback = object: FullScreenContentCallback() {
                            override fun onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent()
                                // Showing a rewarded ad also restarts the interstitial cooldown.
                                lastInterstitialAdShowedMillis = System.currentTimeMillis()
                            }
                        }
                    }
                })
            rewardedLoading++
        }

        // The rewarded pool is rechecked every second rather than every half second.
        Handler(Looper.getMainLooper()).postDelayed({
            preloadRewarded(rewardedId)
        }, 1000)
    }

    private fun runInterstitialCallbacks() {
        val canShowInterstitial = canShowInterstitial()
        for (callback in interstitialCallbacks) {
            callback.invoke(canShowInterstitial)
        }
    }

    private fun shouldShowInterstitial(showCondition: String? = null): Boolean {
        if (!shouldShow()) {
            return false
        }

        // A named remote-config flag can block the show. Passing null skips this check.
        if (showCondition != null && !FirebaseRemoteConfig.getInstance()[showCondition].asBoolean()) {
            return false
        }

        // The cooldown is in seconds. With interstitial_cooldown set to 30 and an ad shown 20 s
        // ago, 20000 > 30000 is false, so no ad is shown.
        return System.currentTimeMillis() - lastInterstitialAdShowedMillis >
                FirebaseRemoteConfig.getInstance()["interstitial_cooldown"].asLong() * 1000
    }

    fun addInterstitialCallback(callback: (canShowInterstitial: Boolean) -> Unit): Boolean {
        return interstitialCallbacks.add(callback)
    }

    fun removeInterstitialCallback(callback: (canShowInterstitial: Boolean) -> Unit): Boolean {
        return interstitialCallbacks.remove(callback)
    }

    fun canShowInterstitial(): Boolean {
        // This checks only the pool, not premium status or the cooldown, so showInterstitial may
        // still refuse.
        return interstitialAds.isNotEmpty()
    }

    // Hands the first pooled native ad to the first adapter that accepts it
    @Synchronized
    fun fillNativeAdAdapters() {
        // Runs only when two or more ads are pooled, so at least one remains for getNativeAd after
        // a hand-off.
        if (nativeAds.size >= 2) {
            val nativeAd = nativeAds.getOrNull(0) ?: return
            for (adapter in NativeAdsWrapperAdapter.allAdapters) {
                if (adapter.fillListWithAd(nativeAd)) {
                    nativeAds.remove(nativeAd)
                    return
                }
            }
        }
    }

    // Show interstitial ad, ignore shouldShowInterstitial
    fun forceShowInterstitial(activity: Activity): Boolean {
        // Skips the premium and cooldown checks. The shown ad leaves the pool and the preload loop
        // replaces it.
        interstitialAds.removeFirstOrNull()?.let {
            it.show(activity)
            runInterstitialCallbacks()
            return true
        }

        return false
    }

    fun getNativeAd(): NativeAd? {
        if (shouldShow()) {
            // The ad is removed from the pool, so each native goes to a single caller.
            return nativeAds.removeFirstOrNull()
        }
        return null
    }

    private fun getAdaptiveAdSize(activity: Activity): AdSize {
        val density = activity.resources.displayMetrics.density
        var adWidthPixels: Float
        // Android 11 and later read the window bounds; older versions use the display width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            adWidthPixels = windowMetrics.bounds.width().toFloat()
        } else {
            adWidthPixels = activity.windowManager.defaultDisplay.width.toFloat()
        }

        // Converts pixels to dp. For example, 1080 px at density 2.75 gives 392.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    fun AdView.loadBanner(activity: Activity) {
        val bannerId = PelsaNexConfig.INSTANCE.bannerAdUnitId
        if (bannerId == null) {
            return
        }

        // The unit id is set before the checks, so it is on the view even when remote config or
        // premium blocks the load.
        adUnitId = bannerId
        if (FirebaseRemoteConfig.getInstance()["show_banner"].asBoolean() && shouldShow()) {
            adSize = getAdaptiveAdSize(activity)
            loadAd(AdRequest.Builder().build())
        }
    }

    fun shouldShow(): Boolean {
        // Gates banners, natives and normal interstitials. forceShowInterstitial does not call it.
        return !SubscriptionHelper.hasPremium()
    }

    fun showInterstitial(activity: Activity, canShowCondition: String? = null): Boolean {
        if (!shouldShowInterstitial(canShowCondition)) {
            return false
        }

        // Callbacks run after the removal, so listeners learn whether another interstitial is
        // left.
        interstitialAds.removeFirstOrNull()?.let {
            it.show(activity)
            runInterstitialCallbacks()
            return true
        }

        return false
    }
}
