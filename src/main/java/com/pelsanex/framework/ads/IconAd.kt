package com.pelsanex.framework.ads

import android.app.Activity
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.PinkiePie
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.pelsanex.framework.R
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get

/**
 * The class has no instance members, so all behaviour comes from the companion helpers:
 * setupWithMenuItem drives the menu item, and initializeAnimation styles its action view.
 */
abstract class IconAd protected constructor() : LinearLayout(null) {
    companion object {
        // Picks one of the ad animations at random and tunes its playback.
        private fun initializeAnimation(
            itemView: View,
            animationResources: List<Int> = listOf(
                R.raw.ads_gift_box,
                R.raw.ads_two,
                R.raw.ads_three,
                R.raw.ads_four,
                R.raw.ads_five
            )
        ) {
            // A new animation is drawn on every call, so the same item can show a different one
            // each time setup runs; the list must be non-empty because random() throws on an empty
            // list.
            val resId = animationResources.random()
            itemView.findViewById<LottieAnimationView>(R.id.ad_button).setAnimation(
                resId
            )

            // The label is made visible first so that only the ads_two branch, which hides it,
            // ends without it.
            itemView.findViewById<TextView>(R.id.ad_label).visibility = VISIBLE

            // Branches match resource ids, so a caller-supplied id outside these four falls to
            // else and only gets speed 0.6.
            when (resId) {
                R.raw.ads_gift_box -> {
                    itemView.findViewById<LottieAnimationView>(R.id.ad_button)
                        .addAnimatorUpdateListener {
                            // Under REVERSE repeat mode the backward pass is turned forward again
                            // when it hits frame 32, so playback bounces between frame 32 and the
                            // end instead of returning to frame 0; the test needs an exact frame
                            // match.
                            if (itemView.findViewById<LottieAnimationView>(R.id.ad_button).frame == 32 && itemView.findViewById<LottieAnimationView>(R.id.ad_button).speed < 0) {
                                itemView.findViewById<LottieAnimationView>(R.id.ad_button)
                                    .reverseAnimationSpeed()
                            }
                        }
                    itemView.findViewById<LottieAnimationView>(R.id.ad_button).repeatMode =
                        LottieDrawable.REVERSE
                }
                R.raw.ads_two -> {
                    itemView.findViewById<LottieAnimationView>(R.id.ad_button)
                        .addAnimatorUpdateListener {
                            // Every update that lands below frame 10, such as a loop restart at 0,
                            // jumps to 10, so frames 0 to 9 are never shown.
                            if (itemView.findViewById<LottieAnimationView>(R.id.ad_button).frame < 10) {
                                itemView.findViewById<LottieAnimationView>(R.id.ad_button).frame =
                                    10
                            }
                        }
                    // At 0.3f this animation plays at under a third of normal speed.
                    itemView.findViewById<LottieAnimationView>(R.id.ad_button).speed = 0.3f
                    // This overrides the VISIBLE set above, for this animation only.
                    itemView.findViewById<TextView>(R.id.ad_label).visibility = GONE
                }
                R.raw.ads_three -> {
                    itemView.findViewById<LottieAnimationView>(R.id.ad_button).repeatMode =
                        LottieDrawable.REVERSE
                    itemView.findViewById<LottieAnimationView>(R.id.ad_button).speed = 0.6f
                }
                R.raw.ads_four -> {
                    itemView.findViewById<LottieAnimationView>(R.id.ad_button)
                        .addAnimatorUpdateListener {
                            // This is the same bounce as the gift box, but it turns at frame 15.
                            if (itemView.findViewById<LottieAnimationView>(R.id.ad_button).frame == 15 && itemView.findViewById<LottieAnimationView>(R.id.ad_button).speed < 0) {
                                itemView.findViewById<LottieAnimationView>(R.id.ad_button)
                                    .reverseAnimationSpeed()
                            }
                        }
                    itemView.findViewById<LottieAnimationView>(R.id.ad_button).repeatMode =
                        LottieDrawable.REVERSE
                }
                else -> {
                    itemView.findViewById<LottieAnimationView>(R.id.ad_button).speed = 0.6f
                }
            }

            // Playback starts only after listeners, speed and repeat mode are set, so the first
            // frames already follow them.
            itemView.findViewById<LottieAnimationView>(R.id.ad_button).playAnimation()
        }

        /**
         * The activity must be an AppCompatActivity, because it is cast for LiveData observation
         * below and the cast throws otherwise.
         */
        fun setupWithMenuItem(activity: Activity, menuItem: MenuItem) {
            // With no action view, no animation or click handler is set, but the visibility logic
            // below still runs.
            menuItem.actionView?.run {
                initializeAnimation(this)
            }
            // The item shows only when the remote config key "icon_ad" is true and both AdsHelper
            // checks pass; for example, config true with shouldShow() false hides it.
            menuItem.isVisible = FirebaseRemoteConfig.getInstance().get("icon_ad").asBoolean()&&AdsHelper.canShowInterstitial()&&AdsHelper.shouldShow()

            // This re-checks visibility when the callback fires, using its value in place of
            // canShowInterstitial(). The callback goes when the activity is destroyed.
            val interstitialCallback: (Boolean) -> Unit = {
                menuItem.isVisible =
                    FirebaseRemoteConfig.getInstance().get("icon_ad")
                        .asBoolean()&&it&&AdsHelper.shouldShow()
            }
            AdsHelper.addInterstitialCallback(interstitialCallback)

            SubscriptionHelper.premiumStatus.observe(activity as AppCompatActivity) {
                // This only hides the item: premium status turning false does not show it again
                // here.
                if (it) {
                    menuItem.isVisible = false
                }
            }
            // ON_DESTROY is the only lifecycle event acted on.
            activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) AdsHelper.removeInterstitialCallback(interstitialCallback)
            })

            menuItem.actionView?.findViewById<LottieAnimationView>(R.id.ad_button)
                ?.setOnClickListener {
                    // The toast appears only when PinkiePie.DianePieNull() returns false;
                    // otherwise the click does nothing further here.
                    if (!PinkiePie.DianePieNull()) {
                        Toast.makeText(activity, "No internet connection.", Toast.LENGTH_LONG).show()
                    }
                }
        }
    }
}
