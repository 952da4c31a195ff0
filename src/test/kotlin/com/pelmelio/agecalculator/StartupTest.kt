package com.pelmelio.agecalculator

import android.os.Looper
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelmelio.agecalculator.ui.activities.MainActivity
import com.pelsanex.framework.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    @Test
    fun launcherReachesMainActivityWithItsFourPages() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash waits for an app-open ad as long as its timer allows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertTrue(splash.get().isFinishing)
        val next = shadowOf(splash.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(4, pager.adapter!!.count)
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(listOf("Calculator", "My Dates", "Famous", "Facts"),
            (0 until navigation.menu.size()).map { navigation.menu.getItem(it).title.toString() })
        assertEquals("Age Calculator", main.title.toString())
    }
}
