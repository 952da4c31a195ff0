/*
 * Checks that the facts page (page 3) shows one card per entry of the facts resource, each title
 * beside its own fact and numbered from 1, and that a card's fact stays hidden until the card is
 * tapped.
 */
package com.pelmelio.agecalculator

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FactsTest : AppTest() {
    @Test
    fun listsEveryFactWithItsTitleAndATapUnfoldsIt() {
        val main = startMain().get()
        val list = main.page(3).findViewById<RecyclerView>(R.id.recycler_view)
        // The list is measured and laid out by hand in an exact 1080 by 8000 pixel box, tall
        // enough for every card to become a child before the children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        // Ad rows may sit between the cards.
        val cards = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.titleView) != null }

        val titles = main.resources.getStringArray(R.array.titles)
        val facts = main.resources.getStringArray(R.array.facts)
        assertEquals(titles.zip(facts).toSet(), cards.map { it.text(R.id.titleView) to it.text(R.id.factView) }.toSet())
        assertEquals(facts.size, cards.size)
        // The number labels must run 1, 2, 3 and on in child order, with the ad rows already
        // filtered out.
        assertEquals((1..facts.size).map { it.toString() }, cards.map { it.text(R.id.number_facts) })

        // Index 4 is the fifth card; its fact view starts GONE and must be VISIBLE once the click
        // has been processed.
        val card = cards[4]
        val text = card.findViewById<View>(R.id.factView)
        assertEquals(View.GONE, text.visibility)
        card.findViewById<View>(R.id.fact_card_view).performClick()
        idle()
        assertEquals(View.VISIBLE, text.visibility)
    }
}
