/*
 * Formats an Event's day, month and year in one of three orders, joined by a separator, and lets
 * the user choose the format in a dialog. The dialog saves the choice under "orderType" and
 * "separator" in the "date_format" preferences. getDefault rebuilds a DateFormat from those two
 * keys. Because format and the dialog labels both go through ordered, the labels always match the
 * output.
 */
package com.pelmelio.agecalculator.helper

import android.app.AlertDialog
import android.content.Context
import com.pelmelio.agecalculator.models.Event
import java.io.Serializable

/**
 * The order of day, month and year and the separator between them; the chosen one is stored and
 * read back by getDefault.
 */
class DateFormat(val orderType: OrderType, val separator: String) : Serializable {

    enum class OrderType { DayMonthYear, MonthDayYear, YearMonthDay }

    /**
     * This is generic, so format can pass formatted numbers and the dialog can pass "dd", "mm" and
     * "yyyy". For example, DayMonthYear with "/" gives the label "dd/mm/yyyy".
     */
    private fun <T> ordered(day: T, month: T, year: T) = when (orderType) {
        OrderType.DayMonthYear -> listOf(day, month, year)
        OrderType.MonthDayYear -> listOf(month, day, year)
        OrderType.YearMonthDay -> listOf(year, month, day)
    }

    /**
     * The day and month are padded to two digits but the year is not, so 5 March 2027 under
     * YearMonthDay with "-" gives "2027-03-05".
     */
    fun format(event: Event): String =
        ordered("%02d".format(event.day), "%02d".format(event.month), event.year.toString())
            .joinToString(separator)

    companion object {
        private const val PREFERENCES = "date_format"

        // The formats offered, one for each order.
        private val formats = listOf(
            DateFormat(OrderType.DayMonthYear, "/"),
            DateFormat(OrderType.MonthDayYear, "/"),
            DateFormat(OrderType.YearMonthDay, "-")
        )

        @JvmStatic
        fun getDefault(context: Context): DateFormat {
            val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            // If either key is missing, the result is day-month-year with "/". valueOf needs the
            // stored name to match a constant exactly, as showChooseDialog writes it.
            return DateFormat(
                OrderType.valueOf(preferences.getString("orderType", null) ?: OrderType.DayMonthYear.name),
                preferences.getString("separator", null) ?: "/"
            )
        }

        fun showChooseDialog(context: Context, cancelable: Boolean) {
            // The match uses the order alone, since each order appears once in formats. An index
            // of -1 leaves no item checked.
            val current = formats.indexOfFirst { it.orderType == getDefault(context).orderType }
            AlertDialog.Builder(context)
                .setTitle("Date format")
                .setSingleChoiceItems(
                    formats.map { it.ordered("dd", "mm", "yyyy").joinToString(it.separator) }.toTypedArray(),
                    current
                ) { dialog, which ->
                    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                        .putString("orderType", formats[which].orderType.name)
                        .putString("separator", formats[which].separator)
                        .apply()
                    // The choice is saved and the dialog closes on the first tap, with no confirm
                    // button.
                    dialog.dismiss()
                }
                .setCancelable(cancelable)
                .show()
        }
    }
}
