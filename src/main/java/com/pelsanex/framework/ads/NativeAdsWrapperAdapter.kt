/*
 * Interleaves native ad rows into another RecyclerView adapter's list, keeping each ad in a
 * SparseArray keyed by its position in the combined list. Ads arrive one at a time through
 * fillListWithAd, each placed a fixed step after the last. Every RecyclerView call is either
 * answered for an ad row or passed to the wrapped adapter, with the position shifted back past the
 * ads before it. Changes in the wrapped adapter drop ads that fall off the end, refresh the whole
 * list and call AdsHelper.fillNativeAdAdapters(), while allAdapters and the premium observer
 * follow the RecyclerView's window attachment.
 */
package com.pelsanex.framework.ads

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.keyIterator
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.framework.R
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.nativead.NativeAd

/*
* A custom wrapper for user's RecyclerView Adapter to show native ads in between
* */

class NativeAdsWrapperAdapter(
    private val userAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    nativeStep: Int,
    private val customHolder: CustomNativeAdViewHolder?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * SparseArray keeps keys in ascending order, so keyAt(size - 1) is always the ad furthest down
     * the list.
     */
    private val nativeAdList = SparseArray<NativeAd>()
    /**
     * Holds the constructor's step plus one, set in init, so it is the distance between two ad
     * positions with the ad row counted.
     */
    private var nativeStep = 0
    /**
     * Rebinds every row whenever the premium status emits.
     */
    private val premiumObserver = Observer<Boolean> { notifyDataSetChanged() }

    private fun canUseThisPosition(position: Int): Boolean {
        // An ad may take a position only if no ad is there already and the position lies inside
        // the current combined list.
        return nativeAdList.get(position) == null && itemCount > position
    }

    private fun findNextAdPosition(): Int {
        // With a constructor step of 4 (field 5), the first ad goes at 4 and later ones at 9, 14
        // and so on, leaving four user rows before each ad.
        return if (nativeAdList.size() > 0) nativeAdList.keyAt(nativeAdList.size() - 1) + nativeStep else nativeStep - 1
    }

    fun fillListWithAd(nativeAd: NativeAd): Boolean {
        val pos = findNextAdPosition()
        if (!canUseThisPosition(pos)) return false
        nativeAdList.put(pos, nativeAd)
        notifyItemInserted(pos)
        // After the insertion the list has grown by one, and any ad at the last row or beyond it
        // is dropped.
        for (adPosition in nativeAdList.keyIterator()) {
            if (adPosition >= itemCount - 1) nativeAdList.remove(adPosition)
        }
        return true
    }

    private val nativeAdsCount: Int
        get() {
            return nativeAdList.size()
        }
    private val userAdapterItemCount: Int
        get() = userAdapter.itemCount

    override fun getItemCount(): Int {
        return nativeAdsCount + userAdapterItemCount
    }

    private fun isNativeAdPosition(position: Int): Boolean {
        return nativeAdList.get(position) != null
    }

    private fun getPositionInUserAdapter(position: Int): Int {
        // Subtracts the ads at or before this position: with step 5 and ads at 4 and 9, position
        // 10 maps to 10 - min(2, 10 / 5) = 8. The min caps the shift at the number of ads actually
        // placed.
        return position - Math.min(nativeAdList.size(), position / nativeStep)
    }

    override fun getItemViewType(position: Int): Int {
        // 600 marks ad rows, so a view type of 600 from the wrapped adapter would also be built as
        // an ad holder in onCreateViewHolder.
        return if (isNativeAdPosition(position)) 600 else userAdapter.getItemViewType(
            getPositionInUserAdapter(
                position
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NativeAdViewHolder) {
            // When ads should not show, the ad row keeps its position but is hidden and sized 0 by
            // 0, so no user positions shift.
            if (AdsHelper.shouldShow()) {
                holder.fillNative(nativeAdList.get(position))
                holder.itemView.visibility = View.VISIBLE
                holder.itemView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            } else {
                holder.itemView.visibility = View.GONE
                holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
            }
        } else {
            userAdapter.onBindViewHolder(holder, getPositionInUserAdapter(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 600) {
            // A custom holder's view takes the place of the default item_native_ad layout.
            if (customHolder != null) NativeCreatedAdViewHolder(
                customHolder.onCreateViewHolder(parent)
            ) else NativeCreatedAdViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_native_ad,
                        parent,
                        false
                    )
                )
        } else {
            userAdapter.onCreateViewHolder(parent, viewType)
        }
    }

    inner class NativeCreatedAdViewHolder constructor(itemView: View) :
        NativeAdViewHolder(itemView) {
        /**
         * A null ad hides the default template, while a custom holder receives the null and
         * decides for itself.
         */
        override fun fillNative(nativeAd: NativeAd?) {
            if (customHolder != null) {
                customHolder.fillNative(itemView, nativeAd)
            } else {
                if (nativeAd != null) {
                    itemView.findViewById<TemplateView>(R.id.native_item).setNativeAd(nativeAd)
                    itemView.findViewById<TemplateView>(R.id.native_item).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TemplateView>(R.id.native_item).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Lets a caller supply its own ad row view and the code that fills it with an ad.
     */
    abstract class CustomNativeAdViewHolder {
        abstract fun fillNative(itemView: View?, nativeAd: NativeAd?)
        abstract fun onCreateViewHolder(parent: ViewGroup): View
    }

    abstract class NativeAdViewHolder(itemView: View?) :
        RecyclerView.ViewHolder(itemView!!) {
        abstract fun fillNative(nativeAd: NativeAd?)
    }

    init {
        this.nativeStep = nativeStep
        // The added one makes the step count the ad row itself, which findNextAdPosition and
        // getPositionInUserAdapter rely on.
        this.nativeStep++
        userAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                // Ads whose place is no longer inside a shorter list go, as in fillListWithAd.
                while (nativeAdList.size() > 0 && nativeAdList.keyAt(nativeAdList.size() - 1) >= itemCount - 1) {
                    nativeAdList.removeAt(nativeAdList.size() - 1)
                }
                this@NativeAdsWrapperAdapter.notifyDataSetChanged()
                AdsHelper.fillNativeAdAdapters()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                // Insertions refresh without trimming, since a longer list leaves every ad in
                // range.
                this@NativeAdsWrapperAdapter.notifyDataSetChanged()
                AdsHelper.fillNativeAdAdapters()
            }

            // Removals, changes and moves refresh the whole wrapper the same way.
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onChanged()

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onChanged()
        })
        allAdapters.add(this)
        AdsHelper.fillNativeAdAdapters()
        SubscriptionHelper.premiumStatus.observeForever(premiumObserver)
    }

    /**
     * The wrapper leaves allAdapters and the premium status when its list leaves the window, as
     * when its screen is closed, and comes back if the list does.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The contains check keeps a single entry per wrapper when the list comes back.
                if (!allAdapters.contains(this@NativeAdsWrapperAdapter)) allAdapters.add(this@NativeAdsWrapperAdapter)
                SubscriptionHelper.premiumStatus.observeForever(premiumObserver)
            }

            override fun onViewDetachedFromWindow(v: View) {
                allAdapters.remove(this@NativeAdsWrapperAdapter)
                SubscriptionHelper.premiumStatus.removeObserver(premiumObserver)
            }
        })
    }

    companion object {
        /**
         * Shared by every wrapper in the process: entries are added in init and on reattach, and
         * removed on detach.
         */
        val allAdapters = ArrayList<NativeAdsWrapperAdapter>()
    }
}
