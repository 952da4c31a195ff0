/*
 * Robolectric tests of the EventDialog sheet that adds and edits dates. It adds a date from My
 * Dates with a picture picked through ImagePickerActivity. It refuses an empty name and edits a
 * date through EventActivity across a recreation. It saves from the calculator until five dates
 * exist, after which SubscriptionActivity opens. rows() and names() read the laid-out My Dates
 * rows, and dialog() finds the open sheet.
 */
package com.pelmelio.agecalculator

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.agecalculator.models.Event
import com.pelmelio.agecalculator.ui.activities.EventActivity
import com.pelmelio.agecalculator.ui.activities.ImagePickerActivity
import com.pelmelio.agecalculator.ui.dialogs.EventDialog
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// A tall screen, so that every row is laid out.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class EventDialogTest : AppTest() {
    /**
     * idle() first runs pending binds. Rows without a name view are filtered out, so only date
     * rows come back.
     */
    private fun View.rows(): List<View> {
        val list = findViewById<RecyclerView>(R.id.recycle_view)
        idle()
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.name) != null }
    }

    private fun View.names() = rows().map { it.text(R.id.name) }

    /**
     * single() throws when no sheet or more than one is open, so each call also checks that
     * exactly one is open.
     */
    private fun FragmentActivity.dialog() = supportFragmentManager.fragments.filterIsInstance<EventDialog>().single()

    @Test
    fun addsADateWithAPickedPictureToMyDates() {
        val main = startMain().get()
        val page = main.page(1)
        // Waits for the three sample rows before adding.
        waitUntil { page.names().size == 3 }
        page.findViewById<View>(R.id.add_my_date).performClick()
        idle()
        val sheet = main.dialog().requireView()
        sheet.type(R.id.input_name, "Mum")
        sheet.typeDate(R.id.date_view, 3, 4, 1960)

        sheet.findViewById<View>(R.id.input_image).performClick()
        // The sheet starts ImagePickerActivity for a result. The test builds that activity from
        // the same intent, and the activity in turn asks a gallery for content with
        // ACTION_GET_CONTENT.
        val pick = shadowOf(main).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, pick.intent).setup().get()
        val gallery = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        val picture = Uri.parse("content://media/external/images/media/7")
        // A 400x300 PNG is registered under the content URI, so the picker can read it back.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(main.contentResolver).registerInputStream(picture, ByteArrayInputStream(png.toByteArray()))
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(picture))
        assertTrue(picker.isFinishing)
        // The picker's result code and intent are handed to MainActivity, as the system would hand
        // them.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        sheet.findViewById<View>(R.id.save_button).performClick()
        idle()
        assertEquals("Saved to My Dates", ShadowToast.getTextOfLatestToast())
        // Saving closes the sheet and confirms with a toast.
        assertTrue(main.supportFragmentManager.fragments.none { it is EventDialog })
        waitUntil { "Mum" in page.names() }
        val row = page.rows().first { it.text(R.id.name) == "Mum" }
        assertEquals(listOf("Anniversary:", "03/04/1960"), listOf(R.id.date_title, R.id.date).map { row.text(it) })
        val stored = Base64.decode(offMain { getAllEvents() }.single { it.name == "Mum" }.imageBase64, Base64.DEFAULT)
        val thumbnail = BitmapFactory.decodeByteArray(stored, 0, stored.size)
        // The 400x300 picture is kept as a 256x256 thumbnail, stored Base64-encoded in
        // imageBase64.
        assertEquals(listOf(256, 256), listOf(thumbnail.width, thumbnail.height))
    }

    @Test
    fun anEmptyNameSavesNothingAndAnEditChangesTheRowAndClosesEventActivityAlsoAfterARecreation() {
        val controller = startMain()
        val page = controller.get().page(1)
        waitUntil { page.names().size == 3 }
        // Inserted straight through the repository, the row shows up in the list without the
        // sheet.
        EventRepository(RuntimeEnvironment.getApplication()).upsert(Event(name = "Mum", day = 3, month = 4, year = 1960))
        waitUntil { "Mum" in page.names() }
        page.rows().first { it.text(R.id.name) == "Mum" }.findViewById<View>(R.id.layout).performClick()
        // The row's click starts EventActivity, which the test builds from that intent.
        // MainActivity is then paused and stopped, as when it is covered.
        val eventController = Robolectric.buildActivity(EventActivity::class.java, shadowOf(controller.get()).nextStartedActivity).setup()
        controller.pause().stop()

        shadowOf(eventController.get()).clickMenuItem(R.id.action_edit)
        idle()
        // The screen turns while the sheet is open.
        eventController.recreate()
        idle()
        val event = eventController.get()
        // The recreated EventActivity must show the sheet again with the name filled in.
        val sheet = event.dialog().requireView()
        assertEquals("Mum", sheet.text(R.id.input_name))
        sheet.type(R.id.input_name, "")
        sheet.findViewById<View>(R.id.save_button).performClick()
        idle()
        assertEquals("Please enter details!", ShadowToast.getTextOfLatestToast())
        // An empty name only shows the toast: nothing is saved and EventActivity stays open.
        assertFalse(event.isFinishing)

        sheet.type(R.id.input_name, "Mother")
        sheet.findViewById<View>(R.id.save_button).performClick()
        idle()
        // A valid edit finishes EventActivity.
        assertTrue(event.isFinishing)
        controller.restart().resume()
        waitUntil { "Mother" in page.names() }
        // Four rows, not five, show that the edit replaced Mum rather than adding a row.
        assertEquals(4, page.names().size)
    }

    @Test
    fun theCalculatorSavesItsDateUntilFiveAreStored() {
        val main = startMain().get()
        waitUntil { offMain { getCount() } == 3 }
        EventRepository(RuntimeEnvironment.getApplication()).upsert(Event(name = "Mum", day = 3, month = 4, year = 1960))
        // The three samples plus Mum make four stored dates.
        waitUntil { offMain { getCount() } == 4 }
        val calculator = main.page(0)
        calculator.typeDate(R.id.start_date, 14, 3, 1990)

        calculator.findViewById<View>(R.id.save_button).performClick()
        waitUntil { main.supportFragmentManager.fragments.any { it is EventDialog } }
        val sheet = main.dialog().requireView()
        // The sheet opened from the calculator is filled in with the calculator's start date.
        assertEquals(listOf("14", "3", "1990"), listOf(R.id.today1, R.id.today2, R.id.today3).map { sheet.findViewById<View>(R.id.date_view).text(it) })
        sheet.type(R.id.input_name, "Me")
        sheet.findViewById<View>(R.id.save_button).performClick()
        // This save makes five stored dates.
        waitUntil { offMain { getCount() } == 5 }

        // With five dates stored and no premium, the same button opens SubscriptionActivity
        // instead of the sheet.
        calculator.findViewById<View>(R.id.save_button).performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
