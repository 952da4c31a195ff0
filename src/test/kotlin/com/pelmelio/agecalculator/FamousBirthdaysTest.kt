/*
 * Drives the famous-birthdays page (page 2) and the separate birthdays list activity against two
 * local test servers, one for the people and one for page pictures. The birthday server is started
 * before each test and both are stopped after it. The tests filter by day, search by name, save
 * people to My Dates and read the stored rows back. They also recreate the activity and check the
 * toolbar colour that follows scrolling, then the messages for an empty search and an unreachable
 * server. The helpers below find the day page the pager currently shows and read the text of the
 * rows that are laid out.
 */
package com.pelmelio.agecalculator

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.Rect
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelmelio.agecalculator.models.Birthday
import com.pelmelio.agecalculator.ui.activities.BirthdaysActivity
import com.pelmelio.agecalculator.ui.activities.MainActivity
import com.pelmelio.agecalculator.ui.fragment.CelebritiesFragment
import famousbirthdays.FamousBirthdaysServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import wikipedia.PageImagesServer

// A tall screen, so that a day's four people are laid out; real pictures, so that their size can be read.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FamousBirthdaysTest : AppTest() {
    private lateinit var server: FamousBirthdaysServer
    /**
     * JUnit builds a new instance for each test, so this server is started once per test as the
     * field is set, and stopServer stops it.
     */
    private val pictures = PageImagesServer.start()

    @Before
    fun startServer() {
        server = FamousBirthdaysServer.start()
        // The hosts are static, so they are set here, before any test body starts the activity.
        Birthday.birthdaysHost = server.url()
        Birthday.wikipediaHost = pictures.url()
    }

    @After
    fun stopServer() {
        server.stop()
        pictures.stop()
    }

    /** Page 3's shown day page (0 is search). */
    private fun MainActivity.famousPage(): View {
        // Index 2 of the activity's fragments is the celebrities fragment, and the pager's current
        // item picks the child page; a missing fragment or view throws through !! or requireView.
        val celebrities = fragments[2] as CelebritiesFragment
        return celebrities.fragments[celebrities.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem]!!.requireView()
    }

    /** The rows as the activity lays them out. */
    private fun View.rows(list: Int, text: Int): List<String> {
        val recycler = findViewById<RecyclerView>(list)
        // Only children that are laid out are read, so rows scrolled off screen are absent;
        // mapNotNull drops children that lack the given text view.
        return (0 until recycler.childCount).mapNotNull { recycler.getChildAt(it).findViewById<TextView>(text)?.text?.toString() }
    }

    private fun View.search(query: String) = findViewById<SearchView>(R.id.search_view).setQuery(query, true)

    /**
     * The date_filter click switches to filtering by day, and idle lets the pending work run after
     * the day and month are typed.
     */
    private fun View.filterByDay(day: Int, month: Int) {
        findViewById<View>(R.id.date_filter).performClick()
        type(R.id.today1, day.toString())
        type(R.id.today2, month.toString())
        idle()
    }

    @Test
    fun aDayListsItsPeopleASearchFindsOneAndSaveKeepsItWithItsPicture() {
        val main = startMain().get()
        val page = main.page(2)
        page.filterByDay(14, 3)
        waitUntil { main.famousPage().rows(R.id.recycler_view, R.id.title).size == 4 }
        assertEquals(listOf("Simone Biles, American gymnast", "Michael Caine, English actor",
            "Quincy Jones, American record producer and composer (d. 2024)",
            "Albert Einstein, German-born theoretical physicist (d. 1955)"),
            main.famousPage().rows(R.id.recycler_view, R.id.title))
        // Michael Caine's page has no picture.
        main.famousPage().findViewById<RecyclerView>(R.id.recycler_view).getChildAt(1).findViewById<View>(R.id.save_button).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Saved to My Dates" }

        // A second date_filter click leaves day filtering, so the name query below goes to the
        // search box.
        page.findViewById<View>(R.id.date_filter).performClick()
        idle()
        // A partial name in upper case still has to find its match.
        page.search("DA VIN")
        waitUntil { main.famousPage().rows(R.id.recycler_view, R.id.title).isNotEmpty() }
        val results = main.famousPage().findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(results.getChildAt(0).getGlobalVisibleRect(Rect()))
        assertEquals(listOf("Leonardo da Vinci, Italian painter and polymath (d. 1519)"), main.famousPage().rows(R.id.recycler_view, R.id.title))
        assertEquals("15/04/1452", results.getChildAt(0).text(R.id.date))

        results.getChildAt(0).findViewById<View>(R.id.save_button).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Saved to My Dates" }
        val myDates = main.page(1)
        // Saved people reach My Dates (page 1) without the "(d. …)" suffix, and the names looked
        // up below lack it too.
        waitUntil { "Leonardo da Vinci, Italian painter and polymath" in myDates.rows(R.id.recycle_view, R.id.name) }
        val saved = offMain { getAllEvents() }.associateBy { it.name }
        // A person whose page has no picture is stored with a null image; one with a picture
        // stores it Base64-encoded, and decoding it gives a bitmap 120 pixels wide.
        assertNull(saved.getValue("Michael Caine, English actor").imageBase64)
        val picture = Base64.decode(saved.getValue("Leonardo da Vinci, Italian painter and polymath").imageBase64, Base64.DEFAULT)
        assertEquals(120, BitmapFactory.decodeByteArray(picture, 0, picture.size).width)
    }

    @Test
    fun afterARecreationTheSearchStillFindsPeopleAndGoToTopScrollsBackUp() {
        val controller = startMain()
        controller.get().page(2)
        // The celebrities page is shown once before recreate, so the search below must work on the
        // restored fragments.
        controller.recreate()
        val main = controller.get()
        val page = main.page(2)
        page.search("a")
        waitUntil { main.famousPage().rows(R.id.recycler_view, R.id.title).isNotEmpty() }
        val results = main.famousPage().findViewById<RecyclerView>(R.id.recycler_view)
        val layout = results.layoutManager as LinearLayoutManager
        // Scrolling to the last item makes the first visible position positive, so that go_to_top
        // has something to undo.
        results.scrollToPosition(results.adapter!!.itemCount - 1)
        idle()
        assertTrue(layout.findFirstVisibleItemPosition() > 0)

        page.findViewById<View>(R.id.go_to_top).performClick()
        idle()
        assertEquals(0, layout.findFirstVisibleItemPosition())
    }

    @Test
    fun theCalculatorListsThePeopleOfItsDayUnderAToolbarInThePrimaryColour() {
        val main = startMain().get()
        val calculator = main.page(0)
        calculator.typeDate(R.id.start_date, 14, 3, 1990)
        calculator.findViewById<View>(R.id.more_famous_birthdays_button).performClick()
        var started: Intent? = null
        // The intent started by more_famous_birthdays_button is caught from the shadow and
        // replayed into a real BirthdaysActivity.
        waitUntil { shadowOf(main).nextStartedActivity?.also { started = it } != null }
        val list = Robolectric.buildActivity(BirthdaysActivity::class.java, started).setup().get()
        idle()
        val content = list.findViewById<View>(android.R.id.content)
        // The nearest years to 1990 first.
        assertEquals(listOf("Simone Biles, American gymnast", "Michael Caine, English actor",
            "Quincy Jones, American record producer and composer (d. 2024)", "Albert Einstein, German-born theoretical physicist (d. 1955)"),
            content.rows(R.id.recycler_view, R.id.title))

        val recycler = content.findViewById<RecyclerView>(R.id.recycler_view)
        recycler.scrollBy(0, 30)
        idle()
        val primary = list.getColor(R.color.colorPrimary)
        // The toolbar's alpha is twice the vertical scroll offset, capped at 255, over the primary
        // colour's red, green and blue; an offset of 30 gives alpha 60, and any offset of 128 or
        // more gives full opacity.
        assertEquals(Color.argb((recycler.computeVerticalScrollOffset() * 2).coerceAtMost(255), Color.red(primary), Color.green(primary), Color.blue(primary)),
            (list.findViewById<Toolbar>(R.id.toolbar).background as ColorDrawable).color)
    }

    @Test
    fun anUnknownNameHasNoResultsAndADownServerAsksForInternet() {
        val main = startMain().get()
        val page = main.page(2)
        page.search("Nobody Known")
        waitUntil { main.famousPage().text(R.id.no_results) == "No results for \"Nobody Known\"." }

        // Starting a fresh server and stopping it at once leaves a URL that nobody answers, so
        // both the day filter and the search must show the connection message.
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
