/*
 * Keeps the rate prompt's int, long and boolean values by key in one private SharedPreferences
 * file, each write applied in the background. It also gives the whole days between two dates.
 */
package com.pelsanex.framework.ui.dialogs.ratedialog

import android.content.Context
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The rate prompt's counters and dates, kept as named values in one preferences file.
 */
object Utils {
    private const val PREFERENCES = "pelsanex_rate_dialog"

    private fun preferences(context: Context) =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * A key never written reads as 0, just as the long and boolean getters fall back to 0L and
     * false, so a first launch starts every counter and flag at zero.
     */
    fun getIntSystemValue(key: String, context: Context): Int =
        preferences(context).getInt(key, 0)

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so a read
     * straight after a set already sees the new value.
     */
    fun setIntSystemValue(key: String, value: Int, context: Context) {
        preferences(context).edit().putInt(key, value).apply()
    }

    fun getLongSystemValue(key: String, context: Context): Long =
        preferences(context).getLong(key, 0L)

    fun setLongSystemValue(key: String, value: Long, context: Context) {
        preferences(context).edit().putLong(key, value).apply()
    }

    fun getBooleanSystemValue(key: String, context: Context): Boolean =
        preferences(context).getBoolean(key, false)

    fun setBooleanSystemValue(key: String, value: Boolean, context: Context) {
        preferences(context).edit().putBoolean(key, value).apply()
    }

    // Whole elapsed days: 47 hours apart counts as 1 day.
    fun daysBetween(start: Date, end: Date): Long =
        TimeUnit.MILLISECONDS.toDays(end.time - start.time)
}
