/*
 * Builds a Fact for each facts string, paired by index with titles, and shuffles the list so the
 * order changes each time the view is created. The list goes to a FactsAdapter, and the
 * RecyclerView shows that adapter wrapped in NativeAdsWrapperAdapter with FactAdHolder as the ad
 * row.
 */
package com.pelmelio.agecalculator.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.models.Fact
import com.pelmelio.agecalculator.ui.adapters.FactsAdapter
import com.pelsanex.framework.ads.NativeAdsWrapperAdapter
import com.pelsanex.framework.ui.PelsaNexFragment

class FactsFragment : PelsaNexFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_facts, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titles = resources.getStringArray(R.array.titles)
        // titles must have at least as many entries as facts, or titles[index] throws.
        val adapter = FactsAdapter(resources.getStringArray(R.array.facts).mapIndexed { index, fact -> Fact(titles[index], fact) }.shuffled())

        requireView().findViewById<RecyclerView>(R.id.recycler_view).also {
            it.layoutManager = LinearLayoutManager(context)
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            // The RecyclerView is given the wrapper, never FactsAdapter directly, with 3 and
            // FactAdHolder passed to it.
            setAdapter(NativeAdsWrapperAdapter(adapter, 3, FactAdHolder()))
        }

        // The notify goes to the inner FactsAdapter after it has been wrapped.
        adapter.notifyDataSetChanged()
    }
}
