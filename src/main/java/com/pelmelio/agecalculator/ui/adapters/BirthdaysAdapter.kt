/*
 * Shows a RecyclerView list headed by a date row and followed by one card per Birthday from a
 * fixed array. Position 0 always maps to the header layout, and every later position p maps to
 * birthdays[p - 1]. The item count, view type, layout choice and binding must therefore all agree
 * on that one-row offset. Each card shows the title parsed as HTML and the date in the default
 * format, plus buttons to save the entry or open its link in a WebViewActivity.
 */
package com.pelmelio.agecalculator.ui.adapters

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.PinkiePie
import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.helper.DateFormat
import com.pelmelio.agecalculator.models.Birthday
import com.pelsanex.framework.ui.activities.WebViewActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

class BirthdaysAdapter(
    private val activity: Activity,
    private val date: String,
    private val birthdays: Array<Birthday>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // The extra row is the header, so an empty array still yields a list with one header row.
        return birthdays.size + 1
    }

    // Position 0 is the date header (type 1), the rest are birthdays (type 0)
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            if (viewType == 0) R.layout.item_birthday else R.layout.item_birthday_header,
            parent,
            false
        )
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(itemHolder: RecyclerView.ViewHolder, position: Int) {
        // The header is detected by position rather than by the holder's view type; both rules
        // give the same answer.
        if (position == 0) {
            val dateTextView = itemHolder.itemView.findViewById<TextView>(R.id.date_view)
            dateTextView.text = date
        } else {
            // Example: position 3 binds birthdays[2].
            val birthday = birthdays[position - 1]
            itemHolder.itemView.findViewById<MaterialTextView>(R.id.title).text =
                Html.fromHtml(birthday.title)

            itemHolder.itemView.findViewById<MaterialTextView>(R.id.date).text =
                DateFormat.getDefault(activity).format(birthday.toEvent())

            // Listeners are set again on every bind because holders are recycled; each lambda
            // captures the birthday for the current position.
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
            // Tapping anywhere on the card starts the same WebViewActivity as the open button,
            // with the same extras.
            itemHolder.itemView.setOnClickListener {
                activity.startActivity(Intent(activity, WebViewActivity::class.java).apply {
                    putExtra("link", birthday.link)
                    putExtra("onCloseInterstitialId", "onCloseFamousFromList")
                })
                PinkiePie.DianePieNull()
            }
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
