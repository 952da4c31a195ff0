/*
 * Robolectric tests of the calculator page (page 0) and its hand-off to My Dates. They check the
 * age and its totals, the next birthday, upcoming birthdays, zodiac signs and the share text. They
 * also check that results survive invalid input, a leap-day birth, a start after the end, the
 * toolbar tint on scroll and the remembered start date. Each date is typed into the three fields
 * of its date view through AppTest.typeDate. The end date is fixed at 12 Dec 2026 so every
 * expected figure stays constant.
 */
package com.pelmelio.agecalculator

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ListView
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.agecalculator.models.Event
import com.pelmelio.agecalculator.ui.adapters.BirthAdapter
import com.pelmelio.agecalculator.ui.dialogs.EventDialog
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalculatorTest : AppTest() {
    /**
     * Reads the i-th upcoming birthday from the list's BirthAdapter as "date weekday".
     */
    private fun View.upcoming(i: Int) = (findViewById<ListView>(R.id.list).adapter as BirthAdapter).items[i]
        .let { "${it.upcomingDate} ${it.upcomingDay}" }

    @Test
    fun calculatesTheAgeItsFiguresAndTheShareText() {
        val main = startMain().get()
        val page = main.page(0)
        page.typeDate(R.id.end_date, 12, 12, 2026)
        page.typeDate(R.id.start_date, 14, 3, 1990)

        // 14 Mar 1990 plus 36 years is 14 Mar 2026, plus 8 months is 14 Nov 2026, and 28 more days
        // reach 12 Dec 2026.
        assertEquals(listOf("36", "8", "28"), listOf(R.id.age_years, R.id.age_months, R.id.age_days).map { page.text(it) })
        // 36 years with 9 leap days give 13149 days, and 273 more reach 12 Dec, so 13422 days in
        // all. Then 13422/7 is 1917 whole weeks, 36*12+8 is 440 months, and the hours, minutes and
        // seconds are 13422*24, then *60, then *60.
        assertEquals(listOf("13422", "1917", "440", "36", "322128", "19327680", "1159660800"),
            listOf(R.id.total_days, R.id.total_weeks, R.id.total_months, R.id.total_years,
                R.id.total_hours, R.id.total_minutes, R.id.total_seconds).map { page.text(it) })
        // From 12 Dec 2026 the next 14 Mar (2027) is 3 months and 2 days away. With zero years,
        // the years figure and its label are hidden.
        assertEquals(listOf("3", "2"), listOf(R.id.months_next_birth, R.id.days_next_birth).map { page.text(it) })
        assertEquals(View.GONE, page.findViewById<View>(R.id.years_next_birth).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.label_years_next_birth).visibility)
        assertEquals("14 Mar 2027 Sunday", page.upcoming(0))
        // 2028 is a leap year, so the weekday moves on two days, from Sunday to Tuesday.
        assertEquals("14 Mar 2028 Tuesday", page.upcoming(1))
        // Ten upcoming birthdays are listed.
        assertEquals(10, page.findViewById<ListView>(R.id.list).adapter.count)
        assertEquals("Pisces", page.text(R.id.western_zodiac))
        assertEquals("Horse", page.text(R.id.chinese_zodiac))
        assertEquals("Wednesday", page.text(R.id.start_day))

        shadowOf(main).clickMenuItem(R.id.action_share)
        val chooser = shadowOf(main).nextStartedActivity
        // The share goes through a chooser titled "Share using", which wraps the send intent that
        // carries the text.
        assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("My birthday is 14.3.1990.\nI am 36 years, 8 months and 28 days old.",
            send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aRecreatedScreenStillSharesAndScrollingTintsTheToolbarInThePrimaryColour() {
        val controller = startMain()
        controller.get().page(0).typeDate(R.id.start_date, 14, 3, 1990)
        // After recreate() the start date is not typed again, yet the share text below still has
        // 14.3.1990, so the start date survives recreation.
        controller.recreate()
        val main = controller.get()
        val page = main.page(0)
        page.typeDate(R.id.end_date, 12, 12, 2026)
        shadowOf(main).clickMenuItem(R.id.action_share)
        val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("My birthday is 14.3.1990.\nI am 36 years, 8 months and 28 days old.", send.getStringExtra(Intent.EXTRA_TEXT))

        // A 40 px scroll must tint the toolbar with the primary colour at alpha 80.
        val tree = page.findViewById<ScrollView>(R.id.scroll_view).apply { scrollTo(0, 40) }.viewTreeObserver
        // A drawn frame tells the tree's scroll listeners; nothing is drawn here, so this does.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(tree)
        val primary = main.getColor(R.color.colorPrimary)
        assertEquals(Color.argb(80, Color.red(primary), Color.green(primary), Color.blue(primary)),
            (main.findViewById<Toolbar>(R.id.toolbar).background as ColorDrawable).color)
    }

    @Test
    fun anInvalidDateLeavesTheLastResults() {
        val page = startMain().get().page(0)
        page.typeDate(R.id.end_date, 12, 12, 2026)
        // 31 Mar 2001 gives the baseline. Each later edit turns it invalid: month 2 makes 31 Feb,
        // then the year becomes "20x1", then the month is empty.
        page.typeDate(R.id.start_date, 31, 3, 2001)
        val results = { listOf(R.id.age_years, R.id.age_months, R.id.age_days, R.id.total_days, R.id.western_zodiac).map { page.text(it) } }
        val before = results()

        val start = page.findViewById<View>(R.id.start_date)
        start.type(R.id.today2, "2")
        assertEquals(before, results())
        start.type(R.id.today3, "20x1")
        assertEquals(before, results())
        start.type(R.id.today2, "")
        assertEquals(before, results())
        // The zodiac sign is still the one for 31 Mar.
        assertEquals("Aries", page.text(R.id.western_zodiac))
    }

    @Test
    fun aBirthOnTheTwentyNinthOfFebruaryStepsFourYears() {
        val page = startMain().get().page(0)
        page.typeDate(R.id.end_date, 12, 12, 2026)
        // Born 29 Feb 2000, the next birthdays fall only in leap years.
        page.typeDate(R.id.start_date, 29, 2, 2000)

        assertEquals("29 Feb 2028 Tuesday", page.upcoming(0))
        assertEquals("29 Feb 2032 Sunday", page.upcoming(1))
        // 12 Dec 2026 plus 1 year is 12 Dec 2027, plus 2 months is 12 Feb 2028, and 17 more days
        // reach 29 Feb 2028.
        assertEquals(listOf("1", "2", "17"),
            listOf(R.id.years_next_birth, R.id.months_next_birth, R.id.days_next_birth).map { page.text(it) })
        assertEquals("Dragon", page.text(R.id.chinese_zodiac))
    }

    @Test
    fun aStartAfterTheEndGivesNegativeFiguresAndYearsRemainingInMyDates() {
        val main = startMain().get()
        val page = main.page(0)
        page.typeDate(R.id.end_date, 12, 12, 2026)
        page.typeDate(R.id.start_date, 14, 3, 2030)

        // 14 Mar 2030 minus 3 years is 14 Mar 2027, minus 3 months is 14 Dec 2026, and minus 2
        // days is 12 Dec 2026, hence -3, -3 and -2.
        assertEquals(listOf("-3", "-3", "-2"), listOf(R.id.age_years, R.id.age_months, R.id.age_days).map { page.text(it) })

        // Saved, My Dates counts to today: 12 Dec 2026 here.
        DateTimeUtils.setCurrentMillisFixed(DateTime(2026, 12, 12, 12, 0).millis)
        try {
            page.findViewById<View>(R.id.save_button).performClick()
            waitUntil { main.supportFragmentManager.fragments.any { it is EventDialog } }
            val sheet = main.supportFragmentManager.fragments.filterIsInstance<EventDialog>().single().requireView()
            sheet.type(R.id.input_name, "Graduation")
            sheet.findViewById<View>(R.id.save_button).performClick()
            val myDates = main.page(1)
            val list = myDates.findViewById<RecyclerView>(R.id.recycle_view)
            // Four rows means the three samples plus Graduation.
            waitUntil { list.adapter!!.itemCount >= 4 }
            // By age, the youngest first.
            myDates.findViewById<ViewGroup>(R.id.sorts_container).getChildAt(2).performClick()
            idle()
            // From 12 Dec 2026 to 14 Mar 2030 is 3 years and 3 months, so 3 whole years remain.
            assertEquals(listOf("Graduation", "3 years remaining"), listOf(R.id.name, R.id.age).map { list.getChildAt(0).text(it) })
        } finally {
            DateTimeUtils.setCurrentMillisSystem()
        }
    }

    @Test
    fun theStartDateIsTheLastOneUsedAndTheEndDateToday() {
        val first = startMain()
        val page = first.get().page(0)
        // On a first start, with no date used before, the start date shows 1 1 1990.
        assertEquals(listOf("1", "1", "1990"), listOf(R.id.today1, R.id.today2, R.id.today3).map { page.findViewById<View>(R.id.start_date).text(it) })
        page.typeDate(R.id.start_date, 14, 3, 1990)
        // The first screen is destroyed before the second start, so the start date has to be
        // restored from what was kept, not from a live activity.
        first.pause().stop().destroy()

        val again = startMain().get().page(0)
        val today = Event.todayEvent
        assertEquals(listOf("14", "3", "1990"), listOf(R.id.today1, R.id.today2, R.id.today3).map { again.findViewById<View>(R.id.start_date).text(it) })
        assertEquals(listOf(today.day, today.month, today.year).map { it.toString() },
            listOf(R.id.today1, R.id.today2, R.id.today3).map { again.findViewById<View>(R.id.end_date).text(it) })
    }
}
