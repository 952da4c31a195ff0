/*
 * Shows a list of Birthday items passed in as a serialized array, read from the "birthdays" extra
 * together with a "date" string. The toolbar fades in with the theme's primary colour as the list
 * scrolls. The list adapter is wrapped in a NativeAdsWrapperAdapter before it is attached. Back
 * and up navigation share one path, which calls PinkiePie.DianePieNull() when an
 * "onCloseInterstitialId" extra is present.
 */
package com.pelmelio.agecalculator.ui.activities

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.PinkiePie
import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.models.Birthday
import com.pelmelio.agecalculator.ui.adapters.BirthdaysAdapter
import com.pelmelio.agecalculator.ui.fragment.BirthdayAdHolder
import com.pelsanex.framework.ads.NativeAdsWrapperAdapter
import com.pelsanex.framework.ui.PelsaNexActivity
import com.google.android.material.appbar.MaterialToolbar

class BirthdaysActivity : PelsaNexActivity() {
    override fun onBackPressed() {
        super.onBackPressed()

        // Runs after super, so the check happens while the activity is already finishing.
        if (intent.getStringExtra("onCloseInterstitialId") != null) {
            PinkiePie.DianePieNull()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birthdays)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (!intent.hasExtra("birthdays")) {
            finish()
        }
        val birthdays = intent.getSerializableExtra("birthdays") as Array<Birthday>


        // The colour is resolved again on every scroll event, so a theme change is picked up
        // without caching.
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val typedValue = TypedValue()
                theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
                val color = typedValue.data
                val maxAlpha = 255
                val red = color shr 16 and 0xff
                val green = color shr 8 and 0xff
                val blue = color and 0xff


                // Alpha grows at two units per pixel of scroll and is capped at 255; for example,
                // an offset of 60 gives alpha 120, and any offset of 128 or more gives a fully
                // opaque toolbar.
                val targetAlpha = (recyclerView.computeVerticalScrollOffset() * 2).coerceAtMost(maxAlpha)


                val toolbarColor = Color.argb(targetAlpha, red, green, blue)
                findViewById<MaterialToolbar>(R.id.toolbar).setBackgroundColor(toolbarColor)

            }
        })

        findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(LinearLayoutManager(this))
        // The "date" extra must be present, because the !! throws on a missing value.
        val adapter = BirthdaysAdapter(this, intent.getStringExtra("date")!!, birthdays)
        adapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(NativeAdsWrapperAdapter(adapter, 3, BirthdayAdHolder()))
    }

    override fun onSupportNavigateUp(): Boolean {
        // Routes the toolbar up arrow through onBackPressed so the same extra check runs.
        onBackPressed()
        return true
    }
}
