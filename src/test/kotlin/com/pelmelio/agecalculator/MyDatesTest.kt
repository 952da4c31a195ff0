/*
 * Tests the My Dates page (page 1) and EventRepository against three sample events, with the
 * Joda-Time clock fixed so that ages and countdowns stay the same. One test sorts by name both
 * ways, reads a row's figures, opens the event screen, deletes the event there and sees the list
 * and sort label reset. Another checks that the list picks up changes made while the fragment's
 * view is gone once it returns. The last checks that upsert inserts new events and updates
 * existing ones by id, and that deleteTestEvents keeps the user's own dates.
 */
package com.pelmelio.agecalculator

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelmelio.agecalculator.models.Event
import com.pelmelio.agecalculator.ui.activities.EventActivity
import com.pelmelio.agecalculator.ui.adapters.BirthAdapter
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so that every row is laid out.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MyDatesTest : AppTest() {
    // The figures are counted to today: today is 12 Dec 2026 here.
    @Before
    fun fixToday() = DateTimeUtils.setCurrentMillisFixed(DateTime(2026, 12, 12, 12, 0).millis)

    /**
     * Restores the system clock so the fixed time does not leak into later tests.
     */
    @After
    fun freeToday() = DateTimeUtils.setCurrentMillisSystem()

    private fun View.rows(): List<View> {
        val list = findViewById<RecyclerView>(R.id.recycle_view)
        // Pending work runs before the rows are read, so they reflect the latest data.
        idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.names() = rows().map { it.text(R.id.name) }

    @Test
    fun listsSortsShowsAndDeletesTheSavedDates() {
        val controller = startMain()
        val main = controller.get()
        val page = main.page(1)
        waitUntil { page.names().size == 3 }

        // The first child of sorts_container is the name sort; clicks turn its label from
        // ascending (∧) to descending (∨), and after the delete it reads plain "Name" again.
        val byName = page.findViewById<ViewGroup>(R.id.sorts_container).getChildAt(0) as TextView
        byName.performClick()
        assertEquals("Name ∧", byName.text.toString())
        assertEquals(listOf("Republic Day", "Shah Rukhg Khan", "Virat Kohli"), page.names())
        byName.performClick()
        assertEquals("Name ∨", byName.text.toString())
        assertEquals(listOf("Virat Kohli", "Shah Rukhg Khan", "Republic Day"), page.names())

        val row = page.rows()[1]
        assertEquals(listOf("61 years old", "Birthday:", "02/11/1965", "Next Birthday:", "10 months 21 days"),
            listOf(R.id.age, R.id.date_title, R.id.date, R.id.next_date_title, R.id.next_date).map { row.text(it) })
        assertEquals("Anniversary:", page.rows()[2].text(R.id.date_title))

        row.findViewById<View>(R.id.layout).performClick()
        val event = Robolectric.buildActivity(EventActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Main is paused and stopped as if hidden behind the event screen, so it can be restarted
        // and resumed after the delete.
        controller.pause().stop()
        val shown = event.window.decorView
        assertEquals("Shah Rukhg Khan", shown.text(R.id.name_view))
        // The totals share one span: 61 years 1 month is 733 months, 22320 days is 535680 hours
        // (×24), 32140800 minutes (×60) and 1928448000 seconds (×60), and 22320 ÷ 7 rounded down
        // is 3188 weeks.
        assertEquals(listOf("02/11/1965", "61", "1", "10", "61", "733", "3188", "22320", "535680", "32140800", "1928448000", "10", "21"),
            listOf(R.id.date, R.id.age_years, R.id.age_months, R.id.age_days, R.id.total_years, R.id.total_months,
                R.id.total_weeks, R.id.total_days, R.id.total_hours, R.id.total_minutes, R.id.total_seconds,
                R.id.months_next_birth, R.id.days_next_birth).map { shown.text(it) })
        // With less than a year left until the next birthday, the years field is hidden.
        assertEquals(View.GONE, shown.findViewById<View>(R.id.years_next_birth).visibility)
        val upcoming = shown.findViewById<ListView>(R.id.list).adapter as BirthAdapter
        assertEquals(10, upcoming.count)
        assertEquals("02 Nov 2027 Tuesday", upcoming.items[0].let { "${it.upcomingDate} ${it.upcomingDay}" })
        assertEquals(listOf("Scorpio", "Snake"), listOf(R.id.western_zodiac, R.id.chinese_zodiac).map { shown.text(it) })
        assertFalse(event.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_edit).isVisible)

        shadowOf(event).clickMenuItem(R.id.action_delete)
        assertTrue(event.isFinishing)
        controller.restart().resume()
        waitUntil { page.names() == listOf("Virat Kohli", "Republic Day") }
        assertEquals("Name", byName.text.toString())
    }

    @Test
    fun theListFollowsTheDatesOnlyWhileItsViewLives() {
        val main = startMain().get()
        waitUntil { main.page(1).names().size == 3 }
        val myDates = main.fragments[1]
        val repository = EventRepository(main.application)
        // Detaching destroys the fragment's view but keeps the fragment, so the insert made now
        // has to show only after it is attached again.
        main.supportFragmentManager.beginTransaction().detach(myDates).commitNow()
        repository.upsert(Event(name = "Mum", day = 3, month = 4, year = 1960))
        waitUntil { offMain { getCount() } == 4 }

        main.supportFragmentManager.beginTransaction().attach(myDates).commitNow()
        waitUntil { "Mum" in myDates.requireView().names() }
        FirebaseAnalytics.loggedEvents.clear()
        repository.upsert(Event(name = "Dad", day = 4, month = 5, year = 1958))
        waitUntil { "Dad" in myDates.requireView().names() }
        // For one change exactly one event_date_count log is expected, so an observer left from
        // the detached view would show up as a duplicate.
        assertEquals(listOf("event_date_count"), FirebaseAnalytics.loggedEvents.filter { it == "event_date_count" })
    }

    @Test
    fun upsertInsertsOrUpdatesAndDeleteTestEventsKeepsOwnDates() {
        val repository = EventRepository(RuntimeEnvironment.getApplication())
        waitUntil { offMain { getCount() } == 3 }

        val mum = Event(name = "Mum", isBirthday = true, day = 3, month = 4, year = 1960)
        repository.upsert(mum)
        waitUntil { offMain { getCount() } == 4 }
        // Row id 2 is loaded, renamed and upserted, so it is updated in place: the count stays at
        // 4 and its lastEdited matches the object passed in.
        val virat = offMain { getAllEvents() }.first { it.id == 2 }.apply { name = "Virat K." }
        repository.upsert(virat)
        waitUntil { offMain { getAllEvents() }.any { it.name == "Virat K." } }

        val rows = offMain { getAllEvents() }
        assertEquals(4, rows.size)
        assertEquals(virat.lastEdited, rows.first { it.id == 2 }.lastEdited)
        assertEquals(mum.lastEdited, rows.first { it.name == "Mum" }.lastEdited)

        // Only the samples go; the event added through upsert remains.
        repository.deleteTestEvents()
        waitUntil { offMain { getCount() } == 1 }
        assertEquals("Mum", offMain { getAllEvents() }.single().name)
    }
}
