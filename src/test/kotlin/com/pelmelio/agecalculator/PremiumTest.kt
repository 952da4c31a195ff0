/*
 * Tests the subscription flow through the RevenueCat Purchases library and the subscription and
 * ads helpers. A free user with five saved dates who presses save on the calculator lands on
 * SubscriptionActivity, with its monthly and yearly prices and a trial button that grants nothing
 * here. Turning premium on closes that screen, stops ads, hides the premium menu item and lets a
 * user with ten dates open EventDialog instead of the plans. Leaving the plans asks for
 * confirmation, and either answer finishes the screen without premium.
 */
package com.pelmelio.agecalculator

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.agecalculator.models.Event
import com.pelmelio.agecalculator.ui.dialogs.EventDialog
import com.pelsanex.framework.ads.AdsHelper
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import com.revenuecat.purchases.Purchases
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PremiumTest : AppTest() {
    /** The three samples, then more dates up to the given count. */
    private fun storeDates(count: Int) {
        // The three samples have to be stored before numbering starts at 4; with a count of 3 or
        // less the range is empty and nothing is inserted.
        waitUntil { offMain { getCount() } == 3 }
        offMain { insertAll((4..count).map { Event(name = "Date $it", day = it, month = 1, year = 2000) }) }
    }

    /**
     * idle after setup lets pending work finish before the screen's labels or dialogs are read.
     */
    private fun subscriptionScreen() = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get().also { idle() }

    @Test
    fun aFreeUserAtTheLimitLandsOnThePlansAndStaysUnpaid() {
        val main = startMain().get()
        val calculator = main.page(0)
        // Five dates put the free user at the limit, so save opens the plans rather than saving.
        storeDates(5)
        calculator.findViewById<TextView>(R.id.save_button).performClick()
        var started: Intent? = null
        waitUntil { shadowOf(main).nextStartedActivity?.also { started = it } != null }
        assertEquals(SubscriptionActivity::class.java.name, started!!.component!!.className)

        val screen = Robolectric.buildActivity(SubscriptionActivity::class.java, started).setup().get()
        idle()
        assertEquals("1 Month \$2.99", screen.findViewById<TextView>(R.id.billed_monthly).text.toString())
        assertEquals("Try 7 days free, then\n1 year \$19.99 (only \$1.67/month)", screen.findViewById<TextView>(R.id.billed_yearly).text.toString())
        // The figures agree with one another: twelve months at 2.99 cost 35.88, 19.99 is about 44%
        // less, and 19.99 ÷ 12 rounds to 1.67.
        assertEquals("Save 44%", screen.findViewById<TextView>(R.id.label_premium_five).text.toString())
        assertEquals("Start Your Free Trial", screen.findViewById<TextView>(R.id.start_trial_period).text.toString())

        screen.findViewById<TextView>(R.id.start_trial_period).performClick()
        idle()
        assertFalse(SubscriptionHelper.hasPremium())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun premiumClosesTheScreenAndLiftsTheLimits() {
        val screen = subscriptionScreen()
        Purchases.setPremiumForTest(true)
        idle()
        assertTrue(screen.isFinishing)
        assertFalse(AdsHelper.shouldShow())

        val main = startMain().get()
        idle()
        assertFalse(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_premium).isVisible)
        val myDates = main.page(1)
        storeDates(10)
        waitUntil { myDates.findViewById<RecyclerView>(R.id.recycle_view).adapter!!.itemCount >= 10 }
        // Once earlier starts are cleared, any activity started by add_my_date would be caught
        // below; none may start, and an EventDialog is shown instead.
        shadowOf(main).clearNextStartedActivities()
        myDates.findViewById<View>(R.id.add_my_date).performClick()
        idle()
        assertTrue(main.supportFragmentManager.fragments.any { it is EventDialog })
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun closingAsksAreYouSure() {
        val cancelled = subscriptionScreen()
        cancelled.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("Are you sure?", shadowOf(dialog).title.toString())
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(cancelled.isFinishing)

        val goPremium = subscriptionScreen()
        goPremium.onBackPressed()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(goPremium.isFinishing)
        assertFalse(SubscriptionHelper.hasPremium())
    }
}
