/*
 * Checks that NativeAdsWrapperAdapter puts native ad rows inside RecyclerView lists. In My Dates,
 * one appears after the third date, goes when the list empties, and the wrapper is dropped from
 * allAdapters when the screen is destroyed. On a bare list, ads are placed only between items,
 * show star ratings, keep their place as items move and collapse for premium users. rows() lays
 * the list out at a fixed size and turns each row into one string, so assertions compare plain
 * lists.
 */
package com.pelmelio.agecalculator

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.pelmelio.agecalculator.models.Birthday
import com.pelmelio.agecalculator.models.Event
import com.pelmelio.agecalculator.ui.adapters.BirthdaysAdapter2
import com.pelmelio.agecalculator.ui.fragment.BirthdayAdHolder
import com.pelsanex.framework.ads.AdsHelper
import com.pelsanex.framework.ads.NativeAdsWrapperAdapter
import com.pelsanex.framework.app.PelsaNexConfig
import com.revenuecat.purchases.Purchases
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AdsTest : AppTest() {
    /**
     * Gathers the non-blank texts of visible TextViews depth first. A view that is not VISIBLE is
     * skipped together with all its children.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is TextView -> listOfNotNull(view.text.toString().takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /** The rows as laid out: an ad row as its headline, or "hidden ad"; another row as its text [id]. */
    private fun RecyclerView.rows(id: Int): List<String> {
        // An exact 1080x8000 pass lays out every row that fits in 8000 px, whatever the screen
        // size, so childCount covers the short lists used here.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
        return (0 until childCount).map { getChildAt(it) }.map { row ->
            when {
                getChildViewHolder(row) !is NativeAdsWrapperAdapter.NativeAdViewHolder -> row.text(id)
                // A GONE ad row has no visible text, and texts(row).first() would throw on the
                // empty list, so it is named "hidden ad" instead.
                row.visibility == View.GONE -> "hidden ad"
                else -> texts(row).first()
            }
        }
    }

    @Test
    fun myDatesShowsAnAdRowAfterTheThirdDateThatGoesWhenTheListEmptiesAndTheScreenLetsGoOfItsList() {
        // Robolectric empties the main looper between tests, which ends AdsHelper's preloading
        // loop; a new process would start it anew, as this does.
        AdsHelper::class.java.getDeclaredMethod("preloadNatives", String::class.java)
            .apply { isAccessible = true }.invoke(AdsHelper, PelsaNexConfig.INSTANCE.nativeAdUnitId)
        val controller = startMain()
        val main = controller.get()
        val list = main.page(1).findViewById<RecyclerView>(R.id.recycle_view)
        // The three sample dates are listed first, before any ad can be placed.
        waitUntil { list.rows(R.id.name).size == 3 }
        // join() makes the insert finish on its own thread before the polling starts.
        thread { EventRepository(main.application).insertAll(listOf(
            Event(name = "Ada Lovelace", isBirthday = true, day = 10, month = 12, year = 1815),
            Event(name = "Alan Turing", isBirthday = true, day = 23, month = 6, year = 1912))) }.join()
        waitUntil {
            // Each poll moves the paused main clock on by 500 ms, so work posted with a delay gets
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            list.rows(R.id.name).size == 6
        }
        // The ad row, headlined "Test Ad", sits after the third date and before the two new ones.
        assertEquals(listOf("Shah Rukhg Khan", "Virat Kohli", "Republic Day", "Test Ad", "Ada Lovelace", "Alan Turing"),
            list.rows(R.id.name))

        // Signing out empties the list; its ad row goes with it.
        EventRepository(main.application).deleteAllEvents()
        waitUntil { list.rows(R.id.name).isEmpty() }

        // A closed screen's list gets no more ads.
        controller.pause().stop().destroy()
        // Destroying the screen must unregister its wrapper, so no more ads are handed to that
        // list.
        assertFalse(list.adapter in NativeAdsWrapperAdapter.allAdapters)
    }

    @Test
    fun adsGoOnlyInsideTheListShowTheirStarsCollapseForPremiumAndFollowTheItems() {
        val main = startMain().get()
        val people = ArrayList((1..3).map { Birthday(it, 1, 1900, "Person $it", "https://example.org/$it", "Person $it") })
        val birthdays = BirthdaysAdapter2(main, people)
        // The wrapper is built with 3 and, as asserted below, places its ad after the third item.
        val wrapper = NativeAdsWrapperAdapter(birthdays, 3, BirthdayAdHolder())
        // Only this test hands out ads here.
        NativeAdsWrapperAdapter.allAdapters.clear()
        val list = RecyclerView(main).apply { layoutManager = LinearLayoutManager(main); adapter = wrapper }

        // With exactly three items there is no item after the slot, so the ad is refused: ads go
        // only between items.
        assertFalse(wrapper.fillListWithAd(NativeAd()))
        people.add(Birthday(4, 1, 1900, "Person 4", "", ""))
        birthdays.notifyItemInserted(3)
        // After a fourth item, the slot sits between items 3 and 4, so this ad rated 4.0 is
        // accepted. The next ad then finds no free slot.
        assertTrue(wrapper.fillListWithAd(object : NativeAd() { override fun getStarRating() = 4.0 }))
        assertFalse(wrapper.fillListWithAd(NativeAd()))
        assertEquals(listOf("Person 1", "Person 2", "Person 3", "Test Ad", "Person 4"), list.rows(R.id.title))
        val stars = list.getChildAt(3).findViewById<RatingBar>(R.id.rating_bar)
        assertEquals(View.VISIBLE, stars.visibility)
        assertEquals(4f, stars.rating)

        // An insert at 0 shifts every item down, yet the ad stays after the third item, which is
        // now Person 2.
        people.add(0, Birthday(5, 1, 1900, "Person 0", "", ""))
        birthdays.notifyItemInserted(0)
        idle()
        assertEquals(listOf("Person 0", "Person 1", "Person 2", "Test Ad", "Person 3", "Person 4"), list.rows(R.id.title))

        // Index 3 is Person 3. With it removed, the ad still follows the third item and Person 4
        // follows the ad.
        people.removeAt(3)
        birthdays.notifyItemRemoved(3)
        idle()
        assertEquals(listOf("Person 0", "Person 1", "Person 2", "Test Ad", "Person 4"), list.rows(R.id.title))

        // Premium hides the ad row as GONE, but its slot stays in the list.
        Purchases.setPremiumForTest(true)
        idle()
        assertEquals(listOf("Person 0", "Person 1", "Person 2", "hidden ad", "Person 4"), list.rows(R.id.title))
    }
}
