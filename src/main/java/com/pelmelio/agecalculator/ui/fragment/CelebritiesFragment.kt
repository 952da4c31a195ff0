/*
 * Shows one BirthdaysDayFragment per entry of days in a pager and moves between pages from a
 * day/month filter. The day and month fields and the date picker lead to validate, which jumps to
 * the matching page once both fields hold in-range values; unchecking the filter returns to page
 * 0. A submitted search query goes to the current page through updateQuery, and also to each page
 * when it is selected or first built. The adapter fills fragments, and the click, page and search
 * listeners read the current page's fragment from it.
 */
package com.pelmelio.agecalculator.ui.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.helper.Utils
import com.pelmelio.agecalculator.models.Event
import com.pelmelio.agecalculator.ui.view.NonSwipeableViewPager
import com.pelsanex.framework.ui.PelsaNexFragment
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.floatingactionbutton.FloatingActionButton

class CelebritiesFragment : PelsaNexFragment() {

    // Page 0 is the unfiltered page; the rest are every (day, month) of the leap year 2000.
    val days = listOf(Pair(0,0)) +(1..12).flatMap { m -> (1..Utils.daysOfMonth(2000, m)).map { d -> Pair(d, m) } }
    /**
     * Same size as days and filled lazily by getItem or, for restored pages, instantiateItem, so an
     * index here is always the matching days index; null means that page hasn't been built yet.
     */
    val fragments = ArrayList<BirthdaysDayFragment?>(days.map { null })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_celebrities, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FloatingActionButton>(R.id.go_to_top).setOnClickListener {
            // If the current page has not been built yet, its entry is null and the click does
            // nothing.
            fragments[requireView().findViewById<NonSwipeableViewPager>(R.id.view_pager).currentItem]
                ?.view
                ?.findViewById<RecyclerView>(R.id.recycler_view)
                ?.scrollToPosition(0)
        }

        requireView().findViewById<ImageView>(R.id.picker_date_button).setOnClickListener {
            // The picker is seeded with year 2000 so that 29 February can be picked, and a blank
            // or non-numeric field falls back to 1. Writing today2 in the callback fires its
            // afterTextChanged watcher, which runs validate.
            Utils.pickADate(context as Activity, Event(
                year=2000,
                month=requireView().findViewById<EditText>(R.id.today2).text.toString().toIntOrNull() ?: 1,
                day=requireView().findViewById<EditText>(R.id.today1).text.toString().toIntOrNull() ?: 1,
            )) {
                requireView().findViewById<EditText>(R.id.today1).setText(it.day.toString())
                requireView().findViewById<EditText>(R.id.today2).setText(it.month.toString())
            }
        }

        // The date_disabler overlay is hidden only while the filter is checked. Checking it runs
        // validate, so the pager jumps to the typed date, and unchecking it goes back to the
        // unfiltered page.
        requireView().findViewById<MaterialCheckBox>(R.id.date_filter).setOnCheckedChangeListener { _, _ ->
            requireView().findViewById<View>(R.id.date_disabler).visibility =
                if (requireView().findViewById<MaterialCheckBox>(R.id.date_filter).isChecked) View.GONE else View.VISIBLE

            if (requireView().findViewById<MaterialCheckBox>(R.id.date_filter).isChecked) {
                validate()
            }
            else {
                requireView().findViewById<NonSwipeableViewPager>(R.id.view_pager).currentItem = 0
            }
        }

        requireView().findViewById<NonSwipeableViewPager>(R.id.view_pager).also {
            // childFragmentManager makes the pages children of this fragment rather than of the
            // activity.
            it.adapter = ViewPagerAdapter(childFragmentManager)
        }

        requireView().findViewById<NonSwipeableViewPager>(R.id.view_pager).addOnPageChangeListener(object:ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // A page that is already built gets the current query when it is selected; a page
                // built later gets it in getItem instead.
                fragments[position]?.updateQuery(requireView().findViewById<SearchView>(R.id.search_view).query.toString())
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        requireView().findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(object:SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null) {
                    // Only a submitted query reaches the page, because onQueryTextChange returns
                    // true without doing anything, so typing alone does not filter.
                    fragments[requireView().findViewById<NonSwipeableViewPager>(R.id.view_pager).currentItem]?.updateQuery(query)
                }
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return true
            }
        },)

        // The lambda runs validate, then returns true once the day text has two characters or
        // starts with a digit above 3: "4" gives true, "3" gives false and "31" gives true.
        Utils.setNextFocusCondition(requireView().findViewById(R.id.today1), requireView().findViewById(R.id.today2)) {
            validate()
            it.length >= 2 || it.substring(0, 1).toInt() > 3
        }

        requireView().findViewById<EditText>(R.id.today2).apply {
            addTextChangedListener(object:TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    validate()
                }
            })

            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Next on the month field hides the keyboard and consumes the action; any
                    // other action returns false so its default handling still happens.
                    com.pelsanex.framework.utils.Utils.hideKeyboard(this@CelebritiesFragment.context as Activity)
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        }

        // The overlay is set explicitly because unchecking a box that is already unchecked does
        // not call the checked-change listener.
        requireView().findViewById<MaterialCheckBox>(R.id.date_filter).isChecked = false
        requireView().findViewById<View>(R.id.date_disabler).visibility = View.VISIBLE
        requireView().findViewById<NonSwipeableViewPager>(R.id.view_pager).currentItem = 0
    }

    /**
     * Parses month, then day, clamping each into range, with a blank field counting as 1. A field
     * whose text differs from its clamped value turns red, and the pager moves only when both
     * fields match. For example, with day "31" and month "2", the day clamps to 29, and since "31"
     * is not "29" the field goes red and the page stays. "05" also goes red, because it parses to
     * 5 and "5" is not "05".
     */
    private fun validate() {
        val month = try {
            requireView().findViewById<EditText>(R.id.today2).text.toString().let{ if (it.isEmpty()) 1 else it.toInt() }.coerceAtMost(12).coerceAtLeast(1)
        } catch (e: NumberFormatException) {
            1
        }

        val day = try {
            // The day's upper bound is the month's length in 2000, so 29 February passes.
            requireView().findViewById<EditText>(R.id.today1).text.toString().let{ if (it.isEmpty()) 1 else it.toInt() }.coerceAtMost(Utils.daysOfMonth(2000, month)).coerceAtLeast(1)
        } catch (e: NumberFormatException) {
            1
        }


        requireView().findViewById<EditText>(R.id.today1) .let {
            it.setTextColor(if (it.text.toString() == day.toString()) it.resources.getColor(R.color.colorPrimaryDark) else Color.RED)
        }

        requireView().findViewById<EditText>(R.id.today2).let {
            it.setTextColor(if (it.text.toString() == month.toString()) requireView().findViewById<EditText>(R.id.today1).resources.getColor(R.color.colorPrimaryDark) else Color.RED)
        }

        if (requireView().findViewById<EditText>(R.id.today1).text.toString() == day.toString()
            && requireView().findViewById<EditText>(R.id.today2).text.toString() == month.toString()) {
            // Both values are at least 1 here, so the index is always that of a dated page and
            // never the unfiltered page 0.
            requireView().findViewById<NonSwipeableViewPager>(R.id.view_pager).currentItem = days.indexOfFirst { it.first == day && it.second == month }
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed; pages next to
     * it stop at STARTED.
     */
    inner class ViewPagerAdapter(fm: FragmentManager): FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return days.size
        }

        override fun getItem(position: Int): BirthdaysDayFragment {
            // A cached fragment is reused. Otherwise a new one is built for that day and month,
            // stored at the same index and given the current search text.
            return fragments[position] ?: BirthdaysDayFragment(
                days[position].first,
                days[position].second,
            ).also {
                fragments[position] = it

                it.updateQuery(view?.findViewById<SearchView>(R.id.search_view)?.query.toString())
            }
        }

        // Pages restored after a recreation are not built by getItem, so they are put in fragments here.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super returns either the restored fragment or one from getItem, and either way it is
            // recorded at its position.
            return super.instantiateItem(container, position).also { fragments[position] = it as BirthdaysDayFragment }
        }
    }
}
