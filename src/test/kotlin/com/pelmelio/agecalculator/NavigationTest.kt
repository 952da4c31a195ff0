/*
 * Checks the main activity's navigation. A mydates deep link opens page 1 with its title and
 * bottom-navigation item selected. The first back returns to page 0 without an exit dialog, and
 * the next back shows ExitDialog, whose cancel keeps the activity running and whose quit finishes
 * it. A second test checks that the terms menu item starts WebViewActivity on the terms page and
 * that more apps starts a view intent for a store search.
 */
package com.pelmelio.agecalculator

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelsanex.framework.ui.activities.WebViewActivity
import com.pelsanex.framework.ui.dialogs.ExitDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NavigationTest : AppTest() {
    @Test
    fun aMyDatesLinkOpensMyDatesAndBackGoesHomeThenAsksToQuit() {
        val main = startMain(Intent(Intent.ACTION_VIEW, Uri.parse("agecalculator://mydates"))).get()
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(1, pager.currentItem)
        assertEquals("My Dates", main.title.toString())
        assertEquals(R.id.navigation_my_dates, main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)

        main.onBackPressed()
        idle()
        assertEquals(0, pager.currentItem)
        assertEquals("Age Calculator", main.title.toString())
        // The first back only changes the page, so no ExitDialog may have been shown yet.
        assertTrue(ShadowDialog.getLatestDialog() !is ExitDialog)

        main.onBackPressed()
        idle()
        val exit = ShadowDialog.getLatestDialog() as ExitDialog
        assertTrue(exit.isShowing)
        exit.findViewById<View>(R.id.cancel_button)!!.performClick()
        idle()
        assertFalse(exit.isShowing)
        assertFalse(main.isFinishing)
        // A third back, after cancelling, shows the dialog again so that quit can be pressed.
        main.onBackPressed()
        idle()
        (ShadowDialog.getLatestDialog() as ExitDialog).findViewById<View>(R.id.quit_button)!!.performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun termsOpenTheTermsPageAndMoreAppsTheStore() {
        val main = startMain().get()
        shadowOf(main).clickMenuItem(R.id.action_terms)
        val terms = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, terms.component!!.className)
        // The started intent is replayed into a real WebViewActivity to read the URL its web view
        // loaded.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, terms).setup().get()
        assertEquals("https://pelmelio.example/terms-of-use", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        shadowOf(main).clickMenuItem(R.id.action_more_apps)
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://search?q=pub:Pelmelio", store.dataString)
    }
}
