/*
 * Shows the elapsed time between a start date and an end date, and keeps the display in step with
 * those dates. Each date-picker callback stores the new date and then reruns calculate(), which
 * fills the age, the running totals, the zodiac signs, the time until the next birthday and a list
 * of ten upcoming birthdays. The root view is cached in mView, so setup in onViewCreated runs only
 * once per fragment instance. The start date is saved in onDestroy and read back during setup, so
 * it carries over between sessions. Two buttons open the famous-birthday list or the save flow.
 */
package com.pelmelio.agecalculator.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.PinkiePie
import com.pelmelio.agecalculator.EventRepository
import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.helper.Utils
import com.pelmelio.agecalculator.models.Birthday
import com.pelmelio.agecalculator.models.Event
import com.pelmelio.agecalculator.ui.ScopedFragment
import com.pelmelio.agecalculator.ui.activities.BirthdaysActivity
import com.pelmelio.agecalculator.ui.adapters.BirthAdapter
import com.pelmelio.agecalculator.ui.view.DateInputView
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import com.pelsanex.framework.ui.views.PremiumBar
import com.pelsanex.framework.utils.DateUtils
import com.pelmelio.agecalculator.ui.dialogs.EventDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.joda.time.DateTimeConstants
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.LocalDate
import org.joda.time.Months
import org.joda.time.Weeks
import org.joda.time.Years

/**
 * Owns both dates and every result view; each result is recomputed from startEvent and endEvent
 * rather than updated step by step.
 */
class CalculatorFragment : ScopedFragment(), View.OnClickListener {
    private lateinit var birthAdapter: BirthAdapter

    /**
     * The first inflated root view; while it is set, onCreateView hands it back instead of
     * inflating a new layout.
     */
    private var mView: View? = null

    private fun setStartEvent(startEvent: Event) {
        // The field must be assigned before calculate(), because calculate() reads the fields and
        // not the argument.
        this.startEvent = startEvent
        requireView().findViewById<TextView>(R.id.start_day).text =
            Utils.weekdayFormat.format(startEvent.date.toDate())
        calculate()
    }

    private var startEvent = Event()

    private var endEvent = Event.todayEvent

    private fun setEndEvent(endEvent: Event) {
        this.endEvent = endEvent
        requireView().findViewById<TextView>(R.id.end_day).text =
            Utils.weekdayFormat.format(endEvent.date.toDate())
        calculate()
    }

    /**
     * Results are written straight into the views; shareCalculation later reads the age back from
     * them, so it depends on this having run.
     */
    fun calculate() {
        try {
            requireView().findViewById<TextView>(R.id.western_zodiac).text =
                Utils.getWesternZodiac(startEvent)
            requireView().findViewById<TextView>(R.id.chinese_zodiac).text =
                Utils.getChineseZodiac(startEvent)


            // Index 2 of the result is shown as years, index 1 as months and index 0 as days.
            val result: LongArray = DateUtils.differenceBetweenDates(
                startEvent.date.toDate(),
                endEvent.date.toDate()
            )

            requireView().findViewById<TextView>(R.id.age_years).text = result[2].toString()
            requireView().findViewById<TextView>(R.id.age_months).text = result[1].toString()
            requireView().findViewById<TextView>(R.id.age_days).text = result[0].toString()

            // Seconds and minutes are scaled up from whole hours, so they are always multiples of
            // 3600 and 60; 48 hours gives 2880 minutes and 172800 seconds.
            val totalHours = Hours.hoursBetween(startEvent.date, endEvent.date).hours.toLong()

            requireView().findViewById<TextView>(R.id.total_seconds).text =
                (totalHours * 60 * 60).toString()
            requireView().findViewById<TextView>(R.id.total_minutes).text =
                (totalHours * 60).toString()
            requireView().findViewById<TextView>(R.id.total_hours).text = totalHours.toString()
            requireView().findViewById<TextView>(R.id.total_days).text =
                Days.daysBetween(startEvent.date, endEvent.date).days.toString()
            requireView().findViewById<TextView>(R.id.total_weeks).text =
                Weeks.weeksBetween(startEvent.date, endEvent.date).weeks.toString()
            requireView().findViewById<TextView>(R.id.total_months).text =
                Months.monthsBetween(startEvent.date, endEvent.date).months.toString()
            requireView().findViewById<TextView>(R.id.total_years).text =
                Years.yearsBetween(startEvent.date, endEvent.date).years.toString()


            // Starts at the birth date itself and moves forward one birthday at a time until it is
            // no longer before the end date.
            var nextBirthDay = LocalDate(startEvent.date)

            // Birthdays on February 29 only recur every four years
            fun skipBirthday() {
                nextBirthDay = if (startEvent.date.dayOfMonth().get() == 29 &&
                    nextBirthDay.monthOfYear().get() == DateTimeConstants.FEBRUARY
                ) {
                    nextBirthDay.plusYears(4)
                } else {
                    nextBirthDay.plusYears(1)
                }
            }

            // The check is isBefore, so an end date that falls on a birthday stops the loop and
            // yields zero time left. A birth date of 10 Mar 2000 with an end date of 1 May 2024
            // stops at 10 Mar 2025. If the start is after the end, the loop never runs and the
            // start date itself is used.
            while (nextBirthDay.isBefore(endEvent.date)) {
                skipBirthday()
            }

            val nextBirthdayResult: LongArray = DateUtils.differenceBetweenDates(
                endEvent.date.toDate(),
                nextBirthDay.toDate()
            )

            // When the next birthday is less than a year away, the years number and its label are
            // both hidden. The two conditions below state the same test in opposite forms.
            requireView().findViewById<TextView>(R.id.label_years_next_birth).visibility =
                (if (nextBirthdayResult[2] == 0L) View.GONE else View.VISIBLE)
            requireView().findViewById<TextView>(R.id.years_next_birth).visibility =
                (if (nextBirthdayResult[2] != 0L) View.VISIBLE else View.GONE)
            requireView().findViewById<TextView>(R.id.years_next_birth).text =
                nextBirthdayResult[2].toString()
            requireView().findViewById<TextView>(R.id.months_next_birth).text =
                nextBirthdayResult[1].toString()
            requireView().findViewById<TextView>(R.id.days_next_birth).text =
                nextBirthdayResult[0].toString()


            // The list begins at the next birthday found above. Each pass calls skipBirthday(),
            // which changes the shared nextBirthDay, so the ten rows are ten successive birthdays.
            birthAdapter.items.clear()
            for (i in 0..9) {
                birthAdapter.items.add(
                    BirthAdapter.UpcomingBirthday(
                        Utils.simpleDateFormat.format(nextBirthDay.toDate()),
                        Utils.weekdayFormat.format(nextBirthDay.toDate())
                    )
                )
                skipBirthday()
            }
            birthAdapter.notifyDataSetChanged()
            // Called only after the adapter has been told about the ten new rows.
            com.pelsanex.framework.utils.Utils.updateListViewHeight(requireView().findViewById(R.id.list))
        } catch (exc: Exception) {
            // Any failure ends the update part way through; views filled before the error show new
            // values, and the rest keep the old ones.
            exc.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Runs on the IO dispatcher; any exception goes to Crashlytics instead of stopping the
            // app.
            R.id.more_famous_birthdays_button -> launch(Dispatchers.IO) {
                Log.d("C", "Loaded celebrities")
                try {
                    // Orders birthdays by how far their year is from the birth year; with a birth
                    // year of 1990, 1988 (distance 2) comes before 1995 (distance 5). sortedBy is
                    // stable, so ties keep their incoming order.
                    fun List<Birthday>.sortByYearProximity() =
                        sortedBy { abs(it.year - startEvent.year) }

                    startActivity(
                        Intent(requireContext(), BirthdaysActivity::class.java).apply {
                            // A day or month of 0 is raised to 1 before the lookup.
                            putExtra(
                                "birthdays",
                                Birthday.getBirthdays(
                                    startEvent.day.coerceAtLeast(1),
                                    startEvent.month.coerceAtLeast(1)
                                )
                                    .sortByYearProximity().toTypedArray()
                            )
                            putExtra(
                                "date",
                                "On ${Utils.dayMonthFormat.format(startEvent.date.toDate())}"
                            )

                            putExtra(
                                "onCloseInterstitialId",
                                "onCloseFamousList"
                            )
                        }
                    )
                    PinkiePie.DianePieNull()
                } catch (exc: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(exc)
                }

            }
            // The saved-event count is read on IO, and the dialog or screen is opened back on the
            // main dispatcher.
            R.id.save_button -> launch(Dispatchers.IO) {
                val size = EventRepository(requireActivity().application)
                    .getCount()
                launch(Dispatchers.Main) {
                    // Premium status counts only when it is exactly true; null counts as not
                    // premium. With 4 saved events the save dialog opens, while with 5 and no
                    // premium the subscription screen opens.
                    if (size >= 5 && SubscriptionHelper.premiumStatus.value != true) {
                        startActivity(Intent(requireContext(), SubscriptionActivity::class.java))
                    } else {
                        EventDialog(
                            startEvent
                        )
                            .show(requireActivity().supportFragmentManager, null)
                    }
                }
            }

        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning the cached view keeps earlier input and results, and it makes onViewCreated
        // skip its setup.
        return mView ?: inflater.inflate(
            R.layout.fragment_calculator, container, false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Persists the start date so getRecentDate can restore it the next time the view is
            // set up.
            Utils.saveRecentDate(requireContext(), startEvent)
        } catch (exc: Exception) {
            exc.printStackTrace()
        }

    }

    override fun onDestroyView() {
        // mView is not cleared here, so the next onCreateView reuses the same view tree.
        super.onDestroyView()
    }

    override fun onFragmentSelected() {
        super.onFragmentSelected()
        // Uses view? because this can be called while no view exists.
        view?.findViewById<DateInputView>(R.id.start_date)?.updateDateFormat()
        view?.findViewById<DateInputView>(R.id.end_date)?.updateDateFormat()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // True only for the first view this instance creates.
        if (mView == null) {
            mView = view
            requireView().findViewById<PremiumBar>(R.id.premium_bar)
                .initialize(this)

            birthAdapter =
                BirthAdapter(requireContext(), arrayListOf()).also {
                    requireView().findViewById<ListView>(R.id.list).adapter = it
                }

            requireView().findViewById<ScrollView>(R.id.scroll_view)
                .viewTreeObserver.addOnScrollChangedListener {
                    // Tints the toolbar only while page 0 of the pager is showing and the fragment
                    // is still attached.
                    if (activity != null && requireActivity().findViewById<ViewPager>(R.id.viewpager).currentItem == 0) {
                        val attrs = TypedValue()
                        requireActivity().theme.resolveAttribute(R.attr.colorPrimary, attrs, true)
                        val color = attrs.data
                        // The alpha is twice the scroll offset, capped at 255, with the RGB taken
                        // from colorPrimary. A scroll of 60 px gives alpha 120, and 128 px or more
                        // makes the toolbar fully opaque.
                        requireActivity().findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
                            Color.argb(
                                abs(requireView().findViewById<ScrollView>(R.id.scroll_view).scrollY * 2).coerceAtMost(
                                    255
                                ), color shr 16 and 0xFF, color shr 8 and 0xFF,
                                color shr 0 and 0xFF
                            )
                        )
                    }
                }

            listOf<View>(
                requireView().findViewById(R.id.start_date),
                requireView().findViewById(R.id.end_date),
                requireView().findViewById(R.id.more_famous_birthdays_button),
                requireView().findViewById(R.id.save_button),
            ).forEach {
                it.setOnClickListener(this)
            }

            // Both date inputs report changes through these listeners, which are assigned before
            // the initial dates are set below.
            requireView().findViewById<DateInputView>(R.id.start_date).onDateSelectedListener = {
                setStartEvent(it)
            }
            requireView().findViewById<DateInputView>(R.id.end_date).onDateSelectedListener = {
                setEndEvent(it)
            }

            // The start date is restored from the value saved in onDestroy, and the end date
            // defaults to today.
            requireView().findViewById<DateInputView>(R.id.start_date)
                .setDate(Utils.getRecentDate(requireContext()))
            requireView().findViewById<DateInputView>(R.id.end_date)
                .setDate(Event.todayEvent)
            requireView().findViewById<DateInputView>(R.id.start_date)
                .findViewById<EditText>(R.id.today1).requestFocus()

            // Applies the current date format to both inputs at the end of first-time setup.
            onFragmentSelected()
        }
    }

    fun shareCalculation() {
        try {
            val day = startEvent.day
            val month = startEvent.month
            val year = startEvent.year

            // The age is read back from the views that calculate() filled. If the text is not a
            // number, toInt throws, and the toast below is shown.
            val yearsOld =
                requireView().findViewById<TextView>(R.id.age_years).text.toString().toInt()
            val monthsOld =
                requireView().findViewById<TextView>(R.id.age_months).text.toString().toInt()
            val daysOld =
                requireView().findViewById<TextView>(R.id.age_days).text.toString().toInt()

            // A birth date of 5 March 1990 is written as "5.3.1990", with no zero padding.
            val statement = """
                    |My birthday is $day.$month.$year.
                    |I am $yearsOld years, $monthsOld months and $daysOld days old.
                    """.trimMargin()
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, statement)
            }
            startActivity(
                Intent.createChooser(
                    sendIntent,
                    resources.getString(R.string.share_using)
                )
            )
        } catch (e: Exception) {
            // Has its own try because requireContext() throws when the fragment is no longer
            // attached.
            try {
                Toast.makeText(
                    requireContext(),
                    "Please enter your birthday and press calculate!",
                    Toast.LENGTH_LONG
                )
                    .show()
            } catch (toastError: Exception) {
                toastError.printStackTrace()
            }
        }
    }


}
