/*
 * Defines the stored event record, which is both a Room entity in table "event" and a
 * Firebase-serialisable, Java-serialisable object passed between screens. A calendar date is
 * rebuilt from the separate day, month and year fields. The image key is turned into a picture in
 * a view. The time left until the next yearly recurrence is computed. The companion offers an
 * event fixed to today and a few sample records.
 */
package com.pelmelio.agecalculator.models

import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.ImageView
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.pelmelio.agecalculator.R
import com.pelsanex.framework.utils.DateUtils
import com.google.firebase.database.Exclude
import java.io.Serializable
import java.util.Date
import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate

@Entity(tableName = "event")
class Event(@PrimaryKey(autoGenerate = true)
            @get:Exclude
            @set:Exclude
            var id: Int = 0,
            var name: String? = null,
            var isBirthday: Boolean = false,
            var day: Int = 1,
            var month: Int = 1,
            var year: Int = 1990,
            var imageBase64: String? = null,
            @get:Exclude
            @set:Exclude
            var firebaseId: String? = null,
            var lastEdited: Date? = null) : Serializable {

    /**
     * Starts from today and sets year first, then month, then day, so a 29 February event resolves
     * only when year is a leap year; day, month and year must form a real calendar date.
     */
    @get:Exclude
    val date: LocalDate
        get() = LocalDate().withYear(year).withMonthOfYear(month).withDayOfMonth(day)

    /**
     * imageBase64 holds either one of three bundled image keys or a Base64-encoded bitmap; null
     * falls back to the default account icon.
     */
    fun loadImageInto(imageView: ImageView) {
        if (imageBase64 != null) {
            when (imageBase64) {
                "image1" -> imageView.setImageResource(R.mipmap.image1)
                "image2" -> imageView.setImageResource(R.mipmap.image2)
                "image3" -> imageView.setImageResource(R.mipmap.image3)
                else -> {
                    val bytes = Base64.decode(imageBase64, Base64.DEFAULT)
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                }
            }
        } else {
            imageView.setImageResource(R.drawable.ic_account_circle)
        }
    }

    /**
     * Steps forward from the original date until it is today or later, then returns the DateUtils
     * difference from today; EventActivity reads such arrays as days, months and years at indexes
     * 0, 1 and 2. A birthday today gives an all-zero result because the loop stops on equality.
     */
    fun nextBirthDayPeriod(): LongArray {
        val date = LocalDate().withYear(year).withMonthOfYear(month).withDayOfMonth(day)
        var nextBirthDay = LocalDate(date)

        while (nextBirthDay.isBefore(LocalDate())) {
            // A 29 February date only comes around in leap years
            if (date.dayOfMonth().get() == 29 && date.monthOfYear().get() == DateTimeConstants.FEBRUARY) {
                // Adding four years keeps a leap-day date on a leap year, since plusYears(1) would
                // move it to 28 February.
                nextBirthDay = nextBirthDay.plusYears(4)
            } else
                nextBirthDay = nextBirthDay.plusYears(1)
        }

        val startDate = LocalDate().toDate()
        val endDate = nextBirthDay.toDate()
        return DateUtils.differenceBetweenDates(startDate, endDate)
    }

    companion object {
        /**
         * Built once when the companion is first used, so its day, month and year stay at that day
         * even if the app keeps running past midnight.
         */
        val todayEvent = Event().apply {
            val today = LocalDate()
            day = today.dayOfMonth
            month = today.monthOfYear
            year = today.year
        }

        @JvmStatic
        fun populateData(): List<Event> {
            return listOf(
                    Event(1, "Shah Rukhg Khan", true, 2, 11, 1965, "image1", "test1"),
                    Event(2, "Virat Kohli", true, 5, 11, 1988, "image2", "test2"),
                    Event(3, "Republic Day", false, 26, 1, 1950, "image3", "test3")
            )
        }
    }


}
