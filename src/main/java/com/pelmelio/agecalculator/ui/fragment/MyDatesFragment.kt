/*
 * Shows saved dates in a list with ads mixed in, keeps that list in step with the repository's
 * live data, and lets the user re-sort it or add a date. onViewCreated builds the adapter, and
 * every repository change replaces adapter.events and resets the sort control. The sort listener
 * then reorders that same list. onFragmentSelected refreshes the date format only once the adapter
 * exists.
 */
package com.pelmelio.agecalculator.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.agecalculator.EventRepository
import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.helper.DateFormat
import com.pelmelio.agecalculator.ui.adapters.EventAdapter
import com.pelmelio.agecalculator.ui.dialogs.EventDialog
import com.pelsanex.framework.ads.NativeAdsWrapperAdapter
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.PelsaNexFragment
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import com.pelsanex.framework.ui.views.SortView
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MyDatesFragment : PelsaNexFragment() {
    /**
     * Set in onViewCreated, so any earlier use has to check isInitialized first.
     */
    private lateinit var adapter: EventAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the fragment's existing view when one is present instead of inflating the layout
        // again.
        if (view != null) return view
        return inflater.inflate(R.layout.fragment_my_dates, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFragmentSelected() {
        super.onFragmentSelected()

        // onFragmentSelected can run before onViewCreated has assigned the adapter, and reading an
        // unassigned lateinit property would throw.
        if (::adapter.isInitialized) {
            adapter.dateFormat = DateFormat.getDefault(requireContext())
            adapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<SortView>(R.id.sort_view)
            .setSorts(listOf("Name", "Upcoming", "Age"), R.style.SortStyle)
        requireView().findViewById<RecyclerView>(R.id.recycle_view).layoutManager =
            LinearLayoutManager(context)

        adapter = EventAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycle_view).adapter =
            NativeAdsWrapperAdapter(adapter, 3, EventAdHolder())
        adapter.notifyDataSetChanged()

        // Observes with the view's lifecycle, so updates stop with the view and a new view does not
        // add a second observer.
        EventRepository(requireActivity().application).allEventsAsync.observe(
            viewLifecycleOwner
        ) { events ->
            adapter.events = events
            adapter.notifyDataSetChanged()

            // Each new list replaces any sorted one, so the sort control is reset to stay in step
            // with the unsorted data.
            requireView().findViewById<SortView>(R.id.sort_view).resetSort()

            logEvent(
                "event_date_count",
                Bundle().apply {
                    putInt("datesCount", events.size)
                }
            )
        }

        requireView().findViewById<FloatingActionButton>(R.id.add_my_date).setOnClickListener {
            // Free users can add dates only while they have fewer than 10; at 10 or more, the
            // button opens the subscription screen unless premium is active.
            if (adapter.events.size < 10 || SubscriptionHelper.hasPremium()) {
                EventDialog().show(requireActivity().supportFragmentManager, null)
            } else {
                startActivity(Intent(requireContext(), SubscriptionActivity::class.java))
            }
        }
        requireView().findViewById<SortView>(R.id.sort_view)
            .onSortChangedListener = { sort, ascending ->
                adapter.events = when (ascending) {
                    true -> when (sort) {
                        0 -> adapter.events.sortedBy { it.name }
                        1 -> adapter.events.sortedBy {
                            val nextBirth = it.nextBirthDayPeriod()
                            // Packs the three values into one key with index 2 weighted most, for
                            // example [5, 2, 0] gives 0*10000 + 2*100 + 5 = 205. This orders
                            // correctly only while indexes 0 and 1 stay below 100.
                            nextBirth[2] * 10000 + nextBirth[1] * 100 + nextBirth[0]
                        }
                        else -> adapter.events.sortedByDescending { it.date }
                    }
                    else -> when (sort) {
                        0 -> adapter.events.sortedByDescending { it.name }
                        1 -> adapter.events.sortedByDescending {
                            val nextBirth = it.nextBirthDayPeriod()
                            nextBirth[2] * 10000 + nextBirth[1] * 100 + nextBirth[0]
                        }
                        else -> adapter.events.sortedBy { it.date }
                    }
                }
                adapter.notifyDataSetChanged()
            }
    }


}
