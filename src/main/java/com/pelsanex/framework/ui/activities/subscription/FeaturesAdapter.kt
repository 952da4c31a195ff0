/*
 * Binds a list of feature pairs into rows, putting each pair's first value in the title view and
 * the second in the details view. Every item must be a Pair of CharSequence values, or binding
 * throws ClassCastException. Rows hold no state and have no click handling, so a recycled holder
 * needs no reset.
 */
package com.pelsanex.framework.ui.activities.subscription

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.framework.R
import com.google.android.material.textview.MaterialTextView

class FeaturesAdapter(private val listFeatures: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = listFeatures.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subscription_feature, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val feature = listFeatures[position] as Pair<*, *>

        holder.itemView.findViewById<MaterialTextView>(R.id.title).text = feature.first as CharSequence
        holder.itemView.findViewById<MaterialTextView>(R.id.details).text = feature.second as CharSequence
    }

    /**
     * Holds no view references; each bind finds its views by id.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
