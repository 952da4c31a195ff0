/*
 * Renders a list of Birthday entries as cards with no header row, one card per list element at the
 * same position. Binding fills in the HTML-parsed title and the formatted date. It also wires a
 * save button, plus an open button and a whole-card click that both start a WebViewActivity for
 * the entry's link.
 */
package com.pelmelio.agecalculator.ui.adapters

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.PinkiePie
import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.helper.DateFormat
import com.pelmelio.agecalculator.models.Birthday
import com.pelsanex.framework.ui.activities.WebViewActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

class BirthdaysAdapter2(
    private val activity: Activity,
    birthdays: ArrayList<Birthday>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Readable from outside but assigned only in init. It holds the caller's list itself, so the
     * caller can change its contents and must then notify the adapter for the change to show.
     */
    var birthdays: ArrayList<Birthday>
        private set


    init {
        this.birthdays = birthdays
    }

    override fun getItemCount(): Int {
        return birthdays.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_birthday, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(itemHolder: RecyclerView.ViewHolder, position: Int) {
        // For a position outside the list, getOrNull leads to an early return, and the holder
        // keeps whatever it showed before.
        val birthday = birthdays.getOrNull(position) ?: return
        itemHolder.itemView.findViewById<MaterialTextView>(R.id.title).text =
            Html.fromHtml(birthday.title)

        itemHolder.itemView.findViewById<MaterialTextView>(R.id.date).text =
            DateFormat.getDefault(activity).format(birthday.toEvent())

        itemHolder.itemView.findViewById<MaterialButton>(R.id.save_button).setOnClickListener {
            birthday.saveToMyDates(activity)
        }

        itemHolder.itemView.findViewById<MaterialButton>(R.id.open_button).setOnClickListener {
            activity.startActivity(Intent(activity, WebViewActivity::class.java).apply {
                putExtra("link", birthday.link)
                putExtra("onCloseInterstitialId", "onCloseFamousFromList")
            })
            PinkiePie.DianePieNull()
        }
        // The card click repeats the open-button action, so both paths pass the same link and the
        // same onCloseInterstitialId extra.
        itemHolder.itemView.setOnClickListener {
            activity.startActivity(Intent(activity, WebViewActivity::class.java).apply {
                putExtra("link", birthday.link)
                putExtra("onCloseInterstitialId", "onCloseFamousFromList")
            })
            PinkiePie.DianePieNull()
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
