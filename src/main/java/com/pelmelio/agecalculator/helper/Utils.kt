package com.pelmelio.agecalculator.helper

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.pelmelio.agecalculator.app.Data
import com.pelmelio.agecalculator.models.Event
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.LocalDate

/**
 * SimpleDateFormat is not thread-safe, so these shared instances fit use from one thread at a
 * time.
 */
object Utils {
    // "14 Mar 2027"
    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
    // "Sunday"
    val weekdayFormat = SimpleDateFormat("EEEE", Locale.getDefault())
    // "14 March"
    val dayMonthFormat = SimpleDateFormat("d MMMM", Locale.getDefault())

    // The sign that starts in each month, and the day it starts on.
    private val westernSigns = listOf(
        "Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer",
        "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn"
    )
    private val westernStartDays = listOf(20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22)

    /**
     * month must be 1 to 12 or the list lookups throw. A day before the month's start day belongs
     * to the previous month's sign: 10 January gives i = 0 and 10 < 20, so Capricorn.
     */
    fun getWesternZodiac(event: Event): String {
        val i = event.month - 1
        return if (event.day >= westernStartDays[i]) westernSigns[i] else westernSigns[(i + 11) % 12]
    }

    /**
     * Scans the whole of app.Data's table (it is grouped by animal, not sorted); a date outside it
     * has no sign.
     */
    fun getChineseZodiac(event: Event): String {
        // Turns "d/m/y" into a yyyymmdd number so that comparing numbers follows date order:
        // "14/3/2027" gives 20270314.
        fun key(date: String) = date.split("/").let { (d, m, y) -> y.toInt() * 10000 + m.toInt() * 100 + d.toInt() }
        val date = event.year * 10000 + event.month * 100 + event.day
        for (entry in Data.INSTANCE.chineseZodiacList) {
            // Each entry must be exactly "start end animal", separated by single spaces.
            val (start, end, animal) = entry.split(" ")
            if (date in key(start)..key(end)) return animal
        }
        // An empty string means no sign.
        return ""
    }

    /**
     * Months here are 1-based, and an invalid month throws. Leap years count, so February 2024
     * gives 29.
     */
    fun daysOfMonth(year: Int, month: Int): Int = LocalDate(year, month, 1).dayOfMonth().maximumValue

    fun pickADate(activity: Activity, event: Event, onPicked: (Event) -> Unit) {
        // The picker counts months from 0, hence the -1 and the +1. The picked Event carries only
        // day, month and year.
        DatePickerDialog(activity, { _, year, month, day ->
            onPicked(Event(day = day, month = month + 1, year = year))
        }, event.year, event.month - 1, event.day).show()
    }

    /**
     * The date of the three fields, or null unless they hold a real date.
     */
    fun validateDate(dayView: EditText, monthView: EditText, yearView: EditText): Event? {
        val day = dayView.text.toString().toIntOrNull() ?: return null
        val month = monthView.text.toString().toIntOrNull() ?: return null
        val year = yearView.text.toString().toIntOrNull() ?: return null
        // Checked before the Event is built. daysOfMonth follows leap years, so 29/2/2024 passes
        // and 29/2/2023 returns null.
        if (year < 1 || month !in 1..12 || day !in 1..daysOfMonth(year, month)) return null
        return Event(isBirthday = true, day = day, month = month, year = year)
    }

    /**
     * Moves the focus from editText to next when the text typed meets the condition. The callers'
     * conditions read the first digit, so an empty or non-numeric text never moves on.
     */
    fun setNextFocusCondition(editText: EditText, next: View, condition: (String) -> Boolean) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A condition that throws counts as "stay".
                val moveOn = try {
                    condition(s.toString())
                } catch (e: RuntimeException) {
                    false
                }
                // The focus check keeps text set by code, while the user is in another field, from
                // moving the focus.
                if (moveOn && editText.hasFocus()) next.requestFocus()
            }
        })
    }

    fun saveRecentDate(context: Context, event: Event) {
        context.getSharedPreferences("recent_date", Context.MODE_PRIVATE).edit()
            .putInt("day", event.day)
            .putInt("month", event.month)
            .putInt("year", event.year)
            .apply()
    }

    fun getRecentDate(context: Context): Event {
        val preferences = context.getSharedPreferences("recent_date", Context.MODE_PRIVATE)
        return Event().apply {
            // With nothing saved, each field keeps the default of a new Event.
            day = preferences.getInt("day", day)
            month = preferences.getInt("month", month)
            year = preferences.getInt("year", year)
        }
    }
}
