/*
 * Shows the birthdays for one day and month as a list, or works as a search page when day is 0.
 * onViewCreated loads the date's birthdays on the IO dispatcher. It then builds the list on the
 * main thread, wrapping a BirthdaysAdapter2 in NativeAdsWrapperAdapter and keeping the inner
 * adapter through setAdapter. updateQuery edits that adapter's list, either by filtering the
 * loaded birthdays or by calling Birthday.searchBirthdays. A query that arrives before the adapter
 * exists is held in query and replayed once the list is built.
 */
package com.pelmelio.agecalculator.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.models.Birthday
import com.pelmelio.agecalculator.ui.ScopedFragment
import com.pelmelio.agecalculator.ui.adapters.BirthdaysAdapter2
import com.pelsanex.framework.ads.NativeAdsWrapperAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * day 0 selects search mode; both values default to 1 and are replaced by saved state in
 * onCreateView when it exists.
 */
class BirthdaysDayFragment(private var day: Int = 1, private var month: Int = 1) :
    ScopedFragment() {
    /**
     * Pending query, set only when updateQuery runs before the adapter exists, and cleared once it
     * is applied.
     */
    private var query: String? = null
    /**
     * Full, unfiltered list for the date that filtering starts from; it stays empty in search mode
     * because nothing loads it there.
     */
    private var allBirthdays: List<Birthday> = listOf()
    private var adapter: BirthdaysAdapter2? = null
    fun setAdapter(adapter: BirthdaysAdapter2?) {
        this.adapter = adapter
    }


    /**
     * Picks what the user sees. Search mode with a blank query shows a prompt, an empty list shows
     * a no-results text, and anything else shows the list. For example, with day 5, the query "zz"
     * and no matches, the label reads No results for "zz".
     */
    private fun updateResultLabel(birthdays: List<Birthday>, query: String) {
        if (day == 0 && query.isBlank()) {
            requireView().findViewById<TextView>(R.id.no_results).text = "Type something in search."
            requireView().findViewById<TextView>(R.id.no_results).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.INVISIBLE
        } else {
            if (birthdays.isEmpty()) {
                requireView().findViewById<TextView>(R.id.no_results).text =
                    "No results for \"$query\"."
                requireView().findViewById<TextView>(R.id.no_results).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility =
                    View.INVISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.no_results).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility =
                    View.VISIBLE
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A missing key falls back to 1, the same as the constructor defaults.
        if (savedInstanceState != null) {
            day = savedInstanceState.getInt("day", 1)
            month = savedInstanceState.getInt("month", 1)
        }
        return inflater.inflate(R.layout.fragment_birthdays_day, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("day", day)
        outState.putInt("month", month)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lookup runs off the main thread, and every view change is posted back to
        // Dispatchers.Main.
        launch(Dispatchers.IO) {
            try {
                // In search mode no date lookup happens, so the adapter starts empty. For any
                // other day, coerceAtLeast(1) turns a negative day or month into 1.
                if (day != 0)
                    allBirthdays = Birthday.getBirthdays(
                        day = this@BirthdaysDayFragment.day.coerceAtLeast(1),
                        month = this@BirthdaysDayFragment.month.coerceAtLeast(1)
                    ).sortedByDescending {
                        it.year
                    }
                launch(Dispatchers.Main) {
                    requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                        LinearLayoutManager(requireContext())
                    requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter =
                        NativeAdsWrapperAdapter(
                            BirthdaysAdapter2(
                                requireActivity(),
                                ArrayList(allBirthdays)
                            ).apply {
                                notifyDataSetChanged()
                                // Inside apply, this is the new BirthdaysAdapter2, so the fragment
                                // keeps the inner adapter and not the ads wrapper.
                                setAdapter(this)
                            },
                            5,
                            BirthdayAdHolder()
                        )

                    // Replays a query that came in while the data was still loading.
                    if (query != null)
                        updateQuery(query!!)
                }
            } catch (e: Exception) {
                // Any exception from the lookup, not only network errors, ends up showing this
                // message.
                launch(Dispatchers.Main) {
                    requireView().findViewById<TextView>(R.id.no_results).text = "Connect to internet."
                    requireView().findViewById<TextView>(R.id.no_results).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility =
                        View.INVISIBLE
                }
            }

        }


    }

    fun updateQuery(query: String) {
        if (adapter != null) {
            // day 0 is search mode: results are looked up by the query instead of by date
            if (day == 0) {
                launch(Dispatchers.IO) {
                    try {
                        // A blank query skips the lookup, so the list keeps its previous results
                        // and the label asks for input. The list is changed on the main thread,
                        // just before its notify.
                        val results = if (!query.isBlank()) Birthday.searchBirthdays(query) else null
                        launch(Dispatchers.Main) {
                            if (results != null) {
                                adapter!!.birthdays.clear()
                                adapter!!.birthdays.addAll(results)
                            }
                            adapter!!.notifyDataSetChanged()
                            updateResultLabel(adapter!!.birthdays, query)
                        }
                    } catch (e: Exception) {
                        launch(Dispatchers.Main) {
                            adapter!!.notifyDataSetChanged()
                            requireView().findViewById<TextView>(R.id.no_results).text = "Connect to internet."
                            requireView().findViewById<TextView>(R.id.no_results).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility =
                                View.INVISIBLE
                        }
                    }

                }
            } else {
                // Date mode filters locally and case-insensitively, and a blank query restores the
                // whole day. For example, "ann" keeps a title like "Joanna".
                adapter!!.birthdays.clear()
                adapter!!.birthdays.addAll(allBirthdays.filter {
                    query.isBlank() || it.title.contains(
                        query,
                        ignoreCase = true
                    )
                })
                adapter!!.notifyDataSetChanged()
                updateResultLabel(adapter!!.birthdays, query)
            }

            // The query has been applied, so nothing is left to replay.
            this.query = null
        } else {
            // It is kept here until onViewCreated builds the adapter and replays it.
            this.query = query
        }
    }
}
