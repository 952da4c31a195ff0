/*
 * Shows the details of one Event received as a serialized extra. These are the age in years,
 * months and days, totals in several units since the event date, the time until the next
 * anniversary, the next ten occurrences and, for birthdays, the zodiac signs. An edit dialog and a
 * delete action both close the screen once they finish. The activity keeps a reference to the
 * current EventDialog so that activity results reach it.
 */
package com.pelmelio.agecalculator.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.pelmelio.agecalculator.EventRepository
import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.helper.DateFormat
import com.pelmelio.agecalculator.helper.Utils
import com.pelmelio.agecalculator.models.Event
import com.pelmelio.agecalculator.ui.adapters.BirthAdapter
import com.pelmelio.agecalculator.ui.dialogs.EventDialog
import com.pelsanex.framework.ui.PelsaNexActivity
import com.pelsanex.framework.utils.DateUtils
import kotlinx.android.synthetic.main.activity_event.*
import org.joda.time.DateTimeConstants
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.LocalDate
import org.joda.time.Months
import org.joda.time.Weeks
import org.joda.time.Years

class EventActivity : PelsaNexActivity() {
    private var eventDialog: EventDialog? = null
    lateinit var event: Event

    /**
     * Forwards results to the open edit dialog, which is either restored in onCreate or created
     * from the edit action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (eventDialog != null)
            eventDialog!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event)

        setSupportActionBar(toolbar)

        event = intent.getSerializableExtra("event") as Event
        // An edit sheet restored after a recreation closes this screen on save again.
        eventDialog = supportFragmentManager.fragments.filterIsInstance<EventDialog>().firstOrNull()?.apply { onSave = { finish() } }
        // The "event" and "dateFormat" extras are both required, since each cast fails on a
        // missing value.
        val dateFormat = intent.getSerializableExtra("dateFormat") as DateFormat

        title = event.name

        name_view.setText(event.name)
        event.loadImageInto(input_image)
        date.setText(event.date.toString())
        label_date.setText(if (event.isBirthday) "Birthday" else "Anniversary")
        label2.setText(if (event.isBirthday) "Next Birthday" else "Next Anniversary")
        label_upcoming.setText(if (event.isBirthday) "Upcoming Birthdays" else "Upcoming Anniversaries")
        label_zodiac.visibility = if (event.isBirthday) View.VISIBLE else View.GONE
        layout_zodiac.visibility = if (event.isBirthday) View.VISIBLE else View.GONE


        val eventDate = event.date

        // Indexes 2, 1 and 0 of the result are shown as years, months and days.
        val agePeriod = DateUtils.absoluteDifferenceBetweenDates(eventDate.toDate(), LocalDate().toDate())
        age_years.setText(agePeriod[2].toString())
        age_months.setText(agePeriod[1].toString())
        age_days.setText(agePeriod[0].toString())

        // Between two LocalDate values this is a whole number of days times 24. It is widened to
        // Long before multiplying because a century is about 3.16 billion seconds, which is past
        // the Int limit.
        val hours = Hours.hoursBetween(eventDate, LocalDate()).hours.toLong()
        total_seconds.setText((hours * 60 * 60).toString())
        total_minutes.setText((hours * 60).toString())
        total_hours.setText(hours.toString())
        total_days.setText(Days.daysBetween(eventDate, LocalDate()).days.toString())
        total_weeks.setText(Weeks.weeksBetween(eventDate, LocalDate()).weeks.toString())
        total_months.setText(Months.monthsBetween(eventDate, LocalDate()).months.toString())
        total_years.setText(Years.yearsBetween(eventDate, LocalDate()).years.toString())

        // This replaces the ISO string set above, so the formatted date is what remains visible.
        date.setText(dateFormat.format(event))

        // For 29 February, withYear on a non-leap current year would shift the date to the 28th,
        // so that case starts again from the original date below.
        var nextBirthDay = eventDate.withYear(LocalDate().year)

        if (eventDate.dayOfMonth().get() == 29 && eventDate.monthOfYear().get() == DateTimeConstants.FEBRUARY) {
            nextBirthDay = LocalDate(eventDate)
            while (nextBirthDay.isBefore(LocalDate())) {
                nextBirthDay = nextBirthDay.plusYears(4)
            }
        } else if (nextBirthDay.isBefore(LocalDate())) {
            nextBirthDay = nextBirthDay.plusYears(1)
        }

        val startDate = LocalDate().toDate()
        val endDate = nextBirthDay.toDate()
        val periodToBirthDay = DateUtils.differenceBetweenDates(startDate, endDate)

        // The years row is hidden whenever the next occurrence is less than a year away.
        label_years_next_birth.visibility = if (periodToBirthDay[2] == 0L) View.GONE else View.VISIBLE
        years_next_birth.visibility = if (periodToBirthDay[2] != 0L) View.VISIBLE else View.GONE
        years_next_birth.setText(periodToBirthDay[2].toString())
        months_next_birth.setText(periodToBirthDay[1].toString())
        days_next_birth.setText(periodToBirthDay[0].toString())
        val upcomingBirthdays = ArrayList<BirthAdapter.UpcomingBirthday>()
        val adapter = BirthAdapter(this, upcomingBirthdays)
        list.adapter = adapter
        adapter.items.clear()
        // Lists ten occurrences starting at the computed next one, stepping four years for a
        // leap-day event and one year otherwise.
        for (i in 0..9) {
            adapter.items.add(BirthAdapter.UpcomingBirthday(Utils.simpleDateFormat.format(nextBirthDay.toDate()), Utils.weekdayFormat.format(nextBirthDay.toDate())))
            nextBirthDay = nextBirthDay.plusYears(if (eventDate.dayOfMonth().get() == 29 && eventDate.monthOfYear().get() == DateTimeConstants.FEBRUARY) 4 else 1)
        }
        adapter.notifyDataSetChanged()
        // Called after the items are added so the height reflects all ten rows.
        com.pelsanex.framework.utils.Utils.updateListViewHeight(list)

        western_zodiac.text = Utils.getWesternZodiac(event)
        chinese_zodiac.text = Utils.getChineseZodiac(event)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.event_menu, menu)
        val item = menu.findItem(R.id.action_edit)
        // Hides editing for the sample records whose firebaseId contains "test"; a null firebaseId
        // leaves the action visible.
        item.isVisible = !(event.firebaseId?.contains("test") ?: false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_edit -> {
                // The new dialog replaces the stored reference so later activity results go to it,
                // and a save closes this screen.
                eventDialog = EventDialog(event) { finish() }
                eventDialog!!.show(supportFragmentManager, null)
            }
            R.id.action_delete -> {
                // The screen closes right after the delete call, so it shows no record that has
                // already been removed.
                EventRepository(application).delete(event)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
