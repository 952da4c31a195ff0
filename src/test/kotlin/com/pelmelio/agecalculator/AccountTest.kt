/*
 * Checks on Robolectric that a premium user who signs in keeps dates in step with the database
 * node data/uid-7/events, that the newer edit wins on each side, and that logout clears the local
 * rows. It also checks that login without premium opens the subscription screen. The first three
 * tests begin with signIn(), which starts MainActivity, waits for the three sample rows and
 * answers the sign-in activity it opened. remote() reads the node back and names() reads the list.
 * The AppTest helpers offMain and waitUntil poll until the store, the coroutines and the server
 * have caught up.
 */
package com.pelmelio.agecalculator

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.pelmelio.agecalculator.models.Event
import com.pelmelio.agecalculator.ui.activities.MainActivity
import com.pelmelio.agecalculator.ui.dialogs.EventDialog
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import com.revenuecat.purchases.Purchases
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so that every row is laid out.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class AccountTest : AppTest() {
    /**
     * AppTest removes the whole database before each test, so this node holds only what the
     * running test puts there.
     */
    private val events = FirebaseDatabase.getInstance().getReference("data/uid-7/events")

    /** The user's events in the database by key. */
    private fun remote(): Map<String, Event> {
        var result = mapOf<String, Event>()
        events.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Every child needs a key and must map to an Event; either !! throws otherwise. An
                // empty node gives an empty map.
                result = snapshot.children.associate { it.key!! to it.getValue(Event::class.java)!! }
            }

            // A cancelled read leaves result as the empty map.
            override fun onCancelled(error: DatabaseError) {}
        })
        return result
    }

    private fun View.names(): List<String> {
        val list = findViewById<RecyclerView>(R.id.recycle_view)
        idle()
        // Only rows laid out as children count, which is why the class asks for a 1200dp-tall
        // screen. Rows without a name view are dropped by mapNotNull.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.name)?.text?.toString() }
    }

    /** A premium user starts the app with the samples listed and picks a Google account at the sign-in it opens. */
    private fun signIn(): MainActivity {
        // Premium is set before MainActivity starts, and idle() lets that change reach the main
        // thread first.
        Purchases.setPremiumForTest(true)
        idle()
        val main = startMain().get()
        // Waiting for the three sample rows makes sure the first load is done before the sign-in
        // result arrives.
        waitUntil { offMain { getCount() } == 3 }
        // MainActivity opens the sign-in flow for a result on its own. The test checks request
        // code 1, then answers that same intent with RESULT_OK and an account whose id is "7".
        val signIn = shadowOf(main).nextStartedActivityForResult
        assertEquals(1, signIn.requestCode)
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK,
            Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignInAccount("7", null)))
        idle()
        // Sign-in is done once no stored event has a firebaseId starting with "test".
        waitUntil { offMain { getAllEvents() }.none { it.firebaseId?.startsWith("test") == true } }
        return main
    }

    /**
     * Visibility of login, sync and logout, in that order: signed in gives [false, false, true]
     * and signed out gives [true, true, false].
     */
    private fun MainActivity.visibleMenu() = findViewById<Toolbar>(R.id.toolbar).menu.let { menu ->
        listOf(R.id.action_login, R.id.action_sync, R.id.action_logout).map { menu.findItem(it).isVisible }
    }

    @Test
    fun signsInAndKeepsMyDatesInStepWithTheDatabase() {
        // Written before sign-in, so the test shows that an event already in the node is pulled
        // into My Dates on sign-in.
        events.push().setValue(Event(name = "Remote", isBirthday = true, day = 1, month = 2, year = 1980, lastEdited = Date()))
        val main = signIn()
        assertEquals(listOf(false, false, true), main.visibleMenu())
        val page = main.page(1)
        waitUntil { page.names() == listOf("Remote") }

        // The date is added through the My Dates sheet, as a user would add it, not through the
        // repository.
        page.findViewById<View>(R.id.add_my_date).performClick()
        idle()
        val sheet = main.supportFragmentManager.fragments.filterIsInstance<EventDialog>().single().requireView()
        sheet.type(R.id.input_name, "Local")
        sheet.typeDate(R.id.date_view, 3, 4, 1960)
        sheet.findViewById<View>(R.id.save_button).performClick()

        // The row shows at once; its sync then writes the pushed key back.
        waitUntil { page.names().sorted() == listOf("Local", "Remote") && offMain { getAllEvents() }.all { it.firebaseId != null } }
        // The local row's firebaseId must be the key under which the database holds the same name.
        // That proves the pushed key was written back.
        val local = offMain { getAllEvents() }.single { it.name == "Local" }
        assertEquals(listOf("Local", "Remote"), remote().values.mapNotNull { it.name }.sorted())
        assertEquals("Local", remote().getValue(local.firebaseId!!).name)
    }

    @Test
    fun theNewerEditWinsOnBothSidesAndDeleteRemovesTheRemoteCopy() {
        signIn()
        // Local A (lastEdited 2000) is newer than remote A (1000), and remote B (2000) is newer
        // than local B (1000). So kA must take "A local" and row 11 must take "B remote", each
        // keeping its id and key.
        offMain { insertAll(listOf(Event(10, "A local", true, 1, 1, 1980, null, "kA", Date(2000)), Event(11, "B old", true, 2, 2, 1980, null, "kB", Date(1000)))) }
        events.child("kA").setValue(Event(name = "A old", isBirthday = true, day = 1, month = 1, year = 1980, lastEdited = Date(1000)))
        events.child("kB").setValue(Event(name = "B remote", isBirthday = true, day = 2, month = 2, year = 1980, lastEdited = Date(2000)))

        val repository = EventRepository(RuntimeEnvironment.getApplication())
        repository.synchronize()
        // A single synchronize() has to carry changes both ways: the local A goes up and the
        // remote B comes down.
        waitUntil { remote()["kA"]?.name == "A local" && offMain { getAllEvents() }.any { it.name == "B remote" } }
        val local = offMain { getAllEvents() }
        assertEquals(listOf(Triple(10, "A local", "kA"), Triple(11, "B remote", "kB")), local.map { Triple(it.id, it.name, it.firebaseId) })

        // local[0] is row 10 with key kA, as the list order was just asserted. Deleting it must
        // remove kA from the database, leaving only kB.
        repository.delete(local[0])
        waitUntil { offMain { getCount() } == 1 }
        assertEquals(setOf("kB"), remote().keys)
    }

    @Test
    fun logoutSignsOutAndClearsTheLocalDates() {
        val main = signIn()
        EventRepository(RuntimeEnvironment.getApplication()).upsert(Event(name = "Mum", day = 3, month = 4, year = 1960))
        // Until its sync has written the pushed key back, that sync would bring the row back.
        waitUntil { offMain { getAllEvents() }.singleOrNull()?.firebaseId != null }

        shadowOf(main).clickMenuItem(R.id.action_logout)
        // Logout signs out of FirebaseAuth at once, before any waiting.
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(listOf(true, true, false), main.visibleMenu())
        // The local rows are cleared on another thread, so the count is polled.
        waitUntil { offMain { getCount() } == 0 }
    }

    @Test
    fun loginWithoutPremiumOpensSubscriptionActivity() {
        // This test never turns premium on, so login leads to SubscriptionActivity instead of the
        // sign-in.
        val main = startMain().get()
        shadowOf(main).clickMenuItem(R.id.action_login)
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
