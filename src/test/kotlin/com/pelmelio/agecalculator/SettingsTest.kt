/*
 * Robolectric tests of the settings screen and what it changes on the main screen. The chosen date
 * order reorders the calculator's date fields and the dates on the second page. A typed date keeps
 * its day, month and year when the order changes. The ads consent entry appears only when consent
 * is required. The tests drive the main activity through AppTest helpers, build the settings
 * activity separately through settingsFragment, and pick dialog items by position.
 */
package com.pelmelio.agecalculator

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.pelmelio.agecalculator.helper.DateFormat
import com.pelmelio.agecalculator.ui.activities.SettingsActivity
import com.pelmelio.agecalculator.ui.view.DateInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    /**
     * Finds the view with the given id and reads the texts of its children today1, today2 and
     * today3 in that order, so the list holds the date parts as they appear on screen.
     */
    private fun View.fields(id: Int) = findViewById<View>(id).let { v -> listOf(R.id.today1, R.id.today2, R.id.today3).map { v.text(it) } }

    private fun settingsFragment(): PreferenceFragmentCompat {
        // Each call builds a new settings activity, so its preferences are read afresh; the
        // consent test relies on this after changing the flag.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        return settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
    }

    @Test
    fun monthDayYearChosenInSettingsShowsInMyDatesAndTheCalculator() {
        val main = startMain()
        val activity = main.get()
        val calculator = activity.page(0)
        calculator.typeDate(R.id.start_date, 14, 3, 1990)

        shadowOf(activity).clickMenuItem(R.id.action_settings)
        // Only the intent sent by the menu is checked; the settings screen used below is the
        // separate one built by settingsFragment.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        settingsFragment().findPreference<Preference>("date_format")!!.performClick()
        shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        // The test relies on pausing and resuming the main activity for the calculator to show the
        // chosen order.
        main.pause().resume()

        assertEquals(listOf("3", "14", "1990"), calculator.fields(R.id.start_date))
        assertEquals("Wednesday", calculator.text(R.id.start_day))
        val myDates = activity.page(1)
        val list = myDates.findViewById<RecyclerView>(R.id.recycle_view)
        waitUntil { list.adapter!!.itemCount >= 3 }
        // Only rows laid out as children are read, and mapNotNull skips any child without a date
        // view.
        val dates = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.date) }.map { (it as TextView).text.toString() }
        assertTrue(dates.toString(), "11/02/1965" in dates)
    }

    @Test
    fun dayMonthYearIsTheDefaultAndAnOrderChangeKeepsTheValues() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(DateFormat.OrderType.DayMonthYear, DateFormat.getDefault(context).orderType)
        val calculator = startMain().get().page(0)
        calculator.typeDate(R.id.start_date, 14, 3, 1990)
        assertEquals(listOf("14", "3", "1990"), calculator.fields(R.id.start_date))

        DateFormat.showChooseDialog(calculator.context, true)
        shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).clickOnItem(2)
        val start = calculator.findViewById<DateInputView>(R.id.start_date)
        // Here the view is asked to redo its fields directly, instead of through a pause and
        // resume.
        start.updateDateFormat()

        assertEquals(listOf("1990", "3", "14"), calculator.fields(R.id.start_date))
        assertEquals("-", start.text(R.id.separator1))
        val date = start.evaluate()!!
        // The evaluated date is still 14 March 1990, so the reorder moved the texts without
        // swapping the values.
        assertEquals(listOf(14, 3, 1990), listOf(date.day, date.month, date.year))
    }

    @Test
    fun theAdsConsentEntryShowsOnlyWithAFormAndOpensIt() {
        assertFalse(settingsFragment().findPreference<Preference>("ads_category")!!.isVisible)

        UserMessagingPlatform.setConsentRequiredForTest(true)
        // A new settings screen is needed because the first one was built before consent became
        // required.
        val fragment = settingsFragment()
        assertTrue(fragment.findPreference<Preference>("ads_category")!!.isVisible)
        fragment.findPreference<Preference>("personalized_ads")!!.performClick()
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
            UserMessagingPlatform.getConsentInformation(fragment.requireContext()).consentStatus)
    }
}
