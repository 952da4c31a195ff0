/*
 * Ad row used by FactsFragment's wrapper: it inflates item_fact_ad and fills that layout's
 * TemplateView with the given NativeAd.
 */
package com.pelmelio.agecalculator.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelmelio.agecalculator.R
import com.pelsanex.framework.ads.NativeAdsWrapperAdapter
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.nativead.NativeAd

class FactAdHolder : NativeAdsWrapperAdapter.CustomNativeAdViewHolder() {
    override fun onCreateViewHolder(parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(R.layout.item_fact_ad, parent, false)

    override fun fillNative(view:View?, nativeAd: NativeAd?) {
        // view is asserted non-null, and nativeAd is forwarded unchanged.
        view!!.findViewById<TemplateView>(R.id.native_ad).setNativeAd(nativeAd)
    }
}
