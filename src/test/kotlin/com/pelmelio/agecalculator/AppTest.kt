package com.pelmelio.agecalculator

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.pelmelio.agecalculator.ui.activities.MainActivity
import com.pelsanex.framework.ads.NativeAdsWrapperAdapter
import java.util.concurrent.Executors
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Base of the tests. Robolectric gives each test a new application but keeps the singletons of the
 * app and of the stand-ins, so each test starts them anew.
 */
abstract class AppTest {
    @Before
    fun resetSingletons() {
        // Each holder's static "instance" is reached by reflection; a database is closed before it
        // is dropped.
        for (holder in listOf(AppDatabase::class.java, EventRepository::class.java)) {
            val field = holder.getDeclaredField("instance").apply { isAccessible = true }
            (field.get(null) as? AppDatabase)?.close()
            field.set(null, null)
        }
        // Every test starts signed out, with an empty server database.
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.removeValue()
        FirebaseAnalytics.loggedEvents.clear()
        NativeAdsWrapperAdapter.allAdapters.clear()
        UserMessagingPlatform.setConsentRequiredForTest(false)
    }

    /** Room refuses queries on the main thread. */
    fun <T> offMain(block: EventRepository.() -> T): T = Executors.newSingleThreadExecutor().submit<T> {
        // get() rethrows a failure in block, wrapped in an ExecutionException.
        EventRepository(RuntimeEnvironment.getApplication()).block()
    }.get()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds: Room, the coroutines and the server answer on other threads. */
    fun waitUntil(condition: () -> Boolean) {
        // Gives up after 10 s.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            // The pause lets other threads move on between checks.
            Thread.sleep(20)
        }
    }

    /** MainActivity started as the splash screen starts it. */
    fun startMain(intent: Intent = Intent()): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    fun MainActivity.page(index: Int): View {
        // Without the scroll's animation, which the paused clock would hold halfway.
        findViewById<ViewPager>(R.id.viewpager).setCurrentItem(index, false)
        idle()
        // Fragments are indexed like the pager's pages.
        return fragments[index].requireView()
    }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun View.typeDate(id: Int, day: Int, month: Int, year: Int) = findViewById<View>(id).apply {
        // The three fields take day, month and year in that order.
        type(R.id.today1, day.toString())
        type(R.id.today2, month.toString())
        type(R.id.today3, year.toString())
    }
}
