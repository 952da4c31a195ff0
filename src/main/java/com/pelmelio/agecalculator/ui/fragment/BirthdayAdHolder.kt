/*
 * Binds a Google native ad into a birthday-list item layout. onCreateViewHolder inflates
 * item_birthday_ad, and fillNative then finds its views, fills the headline, call-to-action,
 * secondary line or star rating, icon and optional body, and registers each with the NativeAdView
 * before handing over the ad. The one secondary text view is shared: it shows the store or
 * advertiser unless a positive rating replaces it.
 */
package com.pelmelio.agecalculator.ui.fragment

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.pelmelio.agecalculator.R
import com.pelsanex.framework.ads.NativeAdsWrapperAdapter
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.button.MaterialButton

class BirthdayAdHolder : NativeAdsWrapperAdapter.CustomNativeAdViewHolder() {

    /**
     * True only when the store is non-empty and the advertiser is null or empty.
     */
    private fun adHasOnlyStore(nativeAd: NativeAd): Boolean {
        val store = nativeAd.store
        val advertiser = nativeAd.advertiser
        return (!TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser))
    }

    /**
     * Both arguments are force-unwrapped, so a null view or ad throws. The view must be one
     * inflated by onCreateViewHolder so that every looked-up id exists.
     */
    override fun fillNative(view: View?, nativeAd: NativeAd?) {
        val nativeAdView = view!!.findViewById<NativeAdView>(R.id.native_ad_view)
        val store = nativeAd!!.store
        val advertiser = nativeAd.advertiser
        val headline = nativeAd.headline
        val body = nativeAd.body
        val cta = nativeAd.callToAction
        val starRating = nativeAd.starRating
        val icon = nativeAd.icon

        nativeAdView.callToActionView = nativeAdView.findViewById<MaterialButton>(R.id.cta)
        nativeAdView.headlineView = view.findViewById<TextView>(R.id.primary)
        nativeAdView.mediaView = view.findViewById<MediaView>(R.id.media_view)
        view.findViewById<TextView>(R.id.secondary).visibility = View.VISIBLE

        // The store is used only when there is no advertiser; otherwise a non-empty advertiser is
        // used. With neither, the line is blank and no store or advertiser view is registered.
        val secondaryText: String?
        if (adHasOnlyStore(nativeAd)) {
            nativeAdView.storeView = view.findViewById<TextView>(R.id.secondary)
            secondaryText = store
        } else if (!TextUtils.isEmpty(advertiser)) {
            nativeAdView.advertiserView = view.findViewById<TextView>(R.id.secondary)
            secondaryText = advertiser
        } else {
            secondaryText = ""
        }

        view.findViewById<TextView>(R.id.primary).text = headline
        nativeAdView.findViewById<MaterialButton>(R.id.cta).text = cta

        // A rating of 4.5 hides the secondary line and shows 4.5 of 5 stars. A null or 0.0 rating
        // shows the secondary text instead, so the store or advertiser is never shown alongside a
        // rating.
        if (starRating != null && starRating > 0.0) {
            view.findViewById<TextView>(R.id.secondary).visibility = View.GONE
            view.findViewById<RatingBar>(R.id.rating_bar).visibility = View.VISIBLE
            view.findViewById<RatingBar>(R.id.rating_bar).max = 5
            view.findViewById<RatingBar>(R.id.rating_bar).rating = starRating.toFloat()
            nativeAdView.starRatingView = view.findViewById<RatingBar>(R.id.rating_bar)
        } else {
            view.findViewById<TextView>(R.id.secondary).text = secondaryText
            view.findViewById<TextView>(R.id.secondary).visibility = View.VISIBLE
            view.findViewById<RatingBar>(R.id.rating_bar).visibility = View.GONE
        }

        if (icon != null) {
            nativeAdView.findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
            nativeAdView.findViewById<ImageView>(R.id.icon).setImageDrawable(icon.drawable)
        } else {
            nativeAdView.findViewById<ImageView>(R.id.icon).visibility = View.GONE
        }

        // The body view may be absent from the layout; it is filled and registered only when
        // present.
        if (nativeAdView.findViewById<TextView>(R.id.body) != null) {
            nativeAdView.findViewById<TextView>(R.id.body).text = body
            nativeAdView.bodyView = nativeAdView.findViewById<TextView>(R.id.body)
        }

        // Called after every asset view is assigned, so the ad is bound with its final set of
        // asset views.
        nativeAdView.setNativeAd(nativeAd)
        nativeAdView.visibility = View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup): View {
        // The parent only supplies layout params; the view is not attached to it here.
        return LayoutInflater.from(parent.context).inflate(R.layout.item_birthday_ad, parent, false)
    }

}
