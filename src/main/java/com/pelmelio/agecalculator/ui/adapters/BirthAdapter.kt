/*
 * Binds a list of UpcomingBirthday pairs into item_birthday_small rows for an adapter-backed view,
 * writing each item's date string and day string into two text views.
 */
package com.pelmelio.agecalculator.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.pelmelio.agecalculator.R

class BirthAdapter(
    private val mContext: Context,
    val items: ArrayList<UpcomingBirthday>
) :
    ArrayAdapter<BirthAdapter.UpcomingBirthday>(mContext, 0, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is; both text fields are overwritten below, so no stale
        // text remains.
        val row = convertView ?: LayoutInflater.from(mContext).inflate(
            R.layout.item_birthday_small,
            parent,
            false
        )
        val currentItem = items[position]
        val upcoming_date = row.findViewById<TextView>(R.id.upcoming_date)
        upcoming_date.text = currentItem.upcomingDate
        val upcoming_day = row.findViewById<TextView>(R.id.upcoming_day)
        upcoming_day.text = currentItem.upcomingDay
        return row
    }

    class UpcomingBirthday(val upcomingDate: String, val upcomingDay: String)
}
