package com.pelmelio.agecalculator

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelmelio.agecalculator.models.Birthday
import com.pelmelio.agecalculator.ui.activities.MainActivity
import com.pelmelio.agecalculator.ui.fragment.CelebritiesFragment
import famousbirthdays.FamousBirthdaysServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FamousBirthdaysTest : AppTest() {
    private lateinit var server: FamousBirthdaysServer

    @Before
    fun startServer() {
        server = FamousBirthdaysServer.start()
        Birthday.birthdaysHost = server.url()
    }

    @After
    fun stopServer() = server.stop()

    /** Page 3's shown day page (0 is search). */
    private fun MainActivity.famousPage(): View {
        val celebrities = fragments[2] as CelebritiesFragment
        return celebrities.fragments[celebrities.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem]!!.requireView()
    }

    private fun View.rows(list: Int, text: Int): List<String> {
        val recycler = findViewById<RecyclerView>(list)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 5000)
        return (0 until recycler.childCount).mapNotNull { recycler.getChildAt(it).findViewById<TextView>(text)?.text?.toString() }
    }

    private fun View.search(query: String) = findViewById<SearchView>(R.id.search_view).setQuery(query, true)

    private fun View.filterByDay(day: Int, month: Int) {
        findViewById<View>(R.id.date_filter).performClick()
        type(R.id.today1, day.toString())
        type(R.id.today2, month.toString())
        idle()
    }

    @Test
    fun aDayListsItsPeopleASearchFindsOneAndSaveKeepsIt() {
        val main = startMain().get()
        val page = main.page(2)
        page.filterByDay(14, 3)
        waitUntil { main.famousPage().rows(R.id.recycler_view, R.id.title).size == 4 }
        assertEquals(listOf("Simone Biles, American gymnast", "Michael Caine, English actor",
            "Quincy Jones, American record producer and composer (d. 2024)",
            "Albert Einstein, German-born theoretical physicist (d. 1955)"),
            main.famousPage().rows(R.id.recycler_view, R.id.title))

        page.findViewById<View>(R.id.date_filter).performClick()
        idle()
        page.search("DA VIN")
        waitUntil { main.famousPage().rows(R.id.recycler_view, R.id.title).isNotEmpty() }
        val results = main.famousPage().findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("Leonardo da Vinci, Italian painter and polymath (d. 1519)"), main.famousPage().rows(R.id.recycler_view, R.id.title))
        assertEquals("15/04/1452", results.getChildAt(0).text(R.id.date))

        results.getChildAt(0).findViewById<View>(R.id.save_button).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Saved to My Dates" }
        val myDates = main.page(1)
        waitUntil { "Leonardo da Vinci, Italian painter and polymath" in myDates.rows(R.id.recycle_view, R.id.name) }
    }

    @Test
    fun anUnknownNameHasNoResultsAndADownServerAsksForInternet() {
        val main = startMain().get()
        val page = main.page(2)
        page.search("Nobody Known")
        waitUntil { main.famousPage().text(R.id.no_results) == "No results for \"Nobody Known\"." }

        server.stop()
        server = FamousBirthdaysServer.start()
        server.stop()
        Birthday.birthdaysHost = server.url()
        page.filterByDay(5, 11)
        waitUntil { main.famousPage().text(R.id.no_results) == "Connect to internet." }
        page.findViewById<View>(R.id.date_filter).performClick()
        page.search("Kohli")
        waitUntil { main.famousPage().text(R.id.no_results) == "Connect to internet." }
    }
}
