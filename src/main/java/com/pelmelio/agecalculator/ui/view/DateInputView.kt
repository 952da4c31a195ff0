/*
 * A three-field date entry widget with a picker button. The field order and separator text follow
 * the context's default DateFormat. Each of the three fields also advances focus on its own and
 * re-runs validation, and every valid result is passed to onDateSelectedListener. The init block
 * inflates the layout and then calls updateDateFormat, which reaches setDateFormat. That call maps
 * today1–today3 to day, month and year, attaches the focus rules and evaluates once.
 */
package com.pelmelio.agecalculator.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.helper.DateFormat
import com.pelmelio.agecalculator.helper.Utils
import com.pelmelio.agecalculator.models.Event
import com.pelsanex.framework.utils.Utils.getActivity
import com.pelsanex.framework.utils.Utils as FrameworkUtils

class DateInputView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Null until setDateFormat runs from init. Afterwards, which layout field each one holds
     * depends on the current order type.
     */
    internal var dayView: EditText? = null
    internal var monthView: EditText? = null
    internal var yearView: EditText? = null

    var onDateSelectedListener: ((Event) -> Unit)? = null

    init {
        View.inflate(context, R.layout.view_date_input, this)

        // Must run before any use of the fields, since every other method dereferences them with
        // !!. The evaluate at its end notifies nobody yet, because the listener is still null
        // during construction.
        updateDateFormat()

        findViewById<ImageView>(R.id.picker_date_button).setOnClickListener {
            // The picker opens on the current entries. An empty or non-numeric field falls back to
            // 1, 1 or 1990.
            Utils.pickADate(context.getActivity()!!, Event(day = dayView!!.text.toString().toIntOrNull() ?: 1, month = monthView!!.text.toString().toIntOrNull() ?: 1, year = yearView!!.text.toString().toIntOrNull() ?: 1990)) {
                dayView!!.setText(it.day.toString())
                monthView!!.setText(it.month.toString())
                yearView!!.setText(it.year.toString())
            }
        }

    }

    private lateinit var mDateFormat: DateFormat
    private fun setDateFormat(dateFormat: DateFormat) {
        // Text is read before the fields are reassigned so entries follow their meaning into new
        // positions. For example, day "15" in today1 under DayMonthYear ends up in today2 under
        // MonthDayYear.
        val dayText = dayView?.text?.toString()
        val monthText = monthView?.text?.toString()
        val yearText = yearView?.text?.toString()

        mDateFormat = dateFormat
        listOf<TextView>(
                findViewById(R.id.separator1),
                findViewById(R.id.separator2)
        ).forEach {
            it.text = mDateFormat.separator
        }

        // The else branch handles YearMonthDay and any other order type, with the year first and
        // the day last.
        when (mDateFormat.orderType) {
            DateFormat.OrderType.DayMonthYear -> {
                dayView = findViewById(R.id.today1)
                monthView = findViewById(R.id.today2)
                yearView = findViewById(R.id.today3)
            }
            DateFormat.OrderType.MonthDayYear -> {
                monthView = findViewById(R.id.today1)
                dayView = findViewById(R.id.today2)
                yearView = findViewById(R.id.today3)
            }
            else -> {
                yearView = findViewById(R.id.today1)
                monthView = findViewById(R.id.today2)
                dayView = findViewById(R.id.today3)
            }
        }

        dayView!!.hint = "dd"
        monthView!!.hint = "MM"
        yearView!!.hint = "yyyy"

        dayText?.let {
            dayView!!.setText(it)
        }
        monthText?.let {
            monthView!!.setText(it)
        }
        yearText?.let {
            yearView!!.setText(it)
        }
        setFocusListeners()
        evaluate()
    }

    // Focus moves on once a field is complete or its first digit rules out another one.
    private fun setFocusListeners() {
        // First field rule: advance after two characters, or four when it holds the year. Advance
        // early when the first digit already rules out a two-digit value. A first digit above 1
        // cannot start a month, and above 3 cannot start a day, so typing "4" as a day moves on at
        // once.
        Utils.setNextFocusCondition(findViewById<EditText>(R.id.today1), findViewById(R.id.today2)) {
            evaluate()

            (mDateFormat.orderType != DateFormat.OrderType.YearMonthDay && it.length >= 2) ||
                    (mDateFormat.orderType == DateFormat.OrderType.YearMonthDay && it.length >= 4) ||
                    (mDateFormat.orderType == DateFormat.OrderType.MonthDayYear && Integer.parseInt(it.subSequence(0, 1).toString()) > 1) ||
                    (mDateFormat.orderType == DateFormat.OrderType.DayMonthYear && Integer.parseInt(it.subSequence(0, 1).toString()) > 3)
        }
        // The middle field is the day only in MonthDayYear, where a first digit above 3 advances.
        // In other orders it is the month, where a first digit above 1 advances.
        Utils.setNextFocusCondition(findViewById<EditText>(R.id.today2), findViewById(R.id.today3)) {
            evaluate()

            (it.length >= 2) ||
                    (mDateFormat.orderType == DateFormat.OrderType.MonthDayYear && Integer.parseInt(it.subSequence(0, 1).toString()) > 3) ||
                    (mDateFormat.orderType != DateFormat.OrderType.MonthDayYear && Integer.parseInt(it.subSequence(0, 1).toString()) > 1)
        }

        // The last field has no next field, so it gets a detached View as its focus target. In
        // YearMonthDay it holds the day and uses the day rules. Otherwise it holds the year and
        // waits for four characters.
        Utils.setNextFocusCondition(findViewById<EditText>(R.id.today3), View(context)) {
            evaluate()

            (mDateFormat.orderType == DateFormat.OrderType.YearMonthDay && it.length >= 2) ||
                    (mDateFormat.orderType != DateFormat.OrderType.YearMonthDay && it.length >= 4) ||
                    (mDateFormat.orderType == DateFormat.OrderType.YearMonthDay && Integer.parseInt(it.subSequence(0, 1).toString()) > 3)
        }
        // Next on the last field closes the keyboard and consumes the action. Other actions keep
        // their default handling.
        findViewById<EditText>(R.id.today3).setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_NEXT) {
                FrameworkUtils.hideKeyboard(context.getActivity()!!)
                true
            } else {
                false
            }
        }
    }

    /**
     * Verify the input, and return the date if it's valid. Return null if it's not valid.
     * @return The date, if it's valid. Otherwise null.
     */
    fun evaluate(): Event? {
        // The listener fires only for a non-null result, so invalid input is silent apart from the
        // null return.
        val result = Utils.validateDate(dayView!!, monthView!!, yearView!!)
        result?.let { onDateSelectedListener?.invoke(it) }
        return result
    }

    /**
     * Writes into whichever fields the current order maps to day, month and year.
     */
    fun setDate(event: Event) {
        dayView!!.setText(event.day.toString())
        monthView!!.setText(event.month.toString())
        yearView!!.setText(event.year.toString())
    }

    /**
     * Can be called again later. Existing entries are kept and moved to the new order.
     */
    fun updateDateFormat() {
        setDateFormat(DateFormat.getDefault(context))
    }
}
