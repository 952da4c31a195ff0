package com.pelsanex.framework.utils

import org.joda.time.LocalDate
import org.joda.time.Period
import org.joda.time.PeriodType
import java.util.Date

object DateUtils {
    /**
     * Returns [days, months, years] of the period from start to end, on calendar dates (times of
     * day are ignored). A start after the end gives negative figures.
     */
    fun differenceBetweenDates(start: Date, end: Date): LongArray =
        difference(LocalDate.fromDateFields(start), LocalDate.fromDateFields(end))

    /**
     * Like differenceBetweenDates, with the two dates taken in order, so it is never negative.
     */
    fun absoluteDifferenceBetweenDates(start: Date, end: Date): LongArray {
        // Times of day are dropped before comparing, so two moments on one date count as equal and
        // give all zeros.
        val startDate = LocalDate.fromDateFields(start)
        val endDate = LocalDate.fromDateFields(end)
        return if (startDate.isAfter(endDate)) difference(endDate, startDate)
        else difference(startDate, endDate)
    }

    private fun difference(start: LocalDate, end: LocalDate): LongArray {
        // Without weeks in the type, the days figure keeps them: 1 Jan to 20 Feb is 0 years, 1
        // month and 19 days.
        val period = Period(start, end, PeriodType.yearMonthDay())
        // The array runs days, months, years, the reverse of the period's own order.
        return longArrayOf(period.days.toLong(), period.months.toLong(), period.years.toLong())
    }
}
