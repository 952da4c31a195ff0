/*
 * Displays Event records as rows showing the name, image, age, original date and time left until
 * the next occurrence. Tapping a row opens EventActivity with a shared-element image transition.
 * The list and the date format are public vars read at bind time. A caller that replaces events
 * must then notify the adapter before the change appears.
 */
package com.pelmelio.agecalculator.ui.adapters

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.helper.DateFormat
import com.pelmelio.agecalculator.models.Event
import com.pelmelio.agecalculator.ui.activities.EventActivity
import com.pelsanex.framework.utils.DateUtils
import com.mikhaellopez.circularimageview.CircularImageView
import org.joda.time.LocalDate

 class EventAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

     var events: List<Event> = ArrayList()
     /**
      * This value is taken once when the adapter is built; every later bind uses it until a caller
      * assigns a new one.
      */
     var dateFormat: DateFormat =DateFormat.getDefault(mContext)

    override fun getItemCount(): Int {
        return events.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_event, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(itemHolder: RecyclerView.ViewHolder, position: Int) {
        val event: Event = events[position]
        itemHolder.itemView.findViewById<TextView>(R.id.name).text = event.name
        event.loadImageInto(itemHolder.itemView.findViewById<CircularImageView>(R.id.image))

        // Element 2 of the difference is shown as years. A positive value prints as an age. A
        // negative value prints as years remaining with its sign dropped, so -3 gives "3 years
        // remaining". A value of 0 falls to the else branch and prints "0 years remaining".
        val age = DateUtils.differenceBetweenDates(event.date.toDate(), LocalDate().toDate())[2]
        val tvAge: TextView = itemHolder.itemView.findViewById<TextView>(R.id.age)
        tvAge.text = if (age > 0) "$age years old" else "${-age} years remaining"

        itemHolder.itemView.findViewById<TextView>(R.id.date_title).text =
            if (event.isBirthday) "Birthday:" else "Anniversary:"
        itemHolder.itemView.findViewById<TextView>(R.id.date).text = dateFormat.format(event)

        val nextDayPeriod = event.nextBirthDayPeriod()
        // The period is read as [days, months, years]. An all-zero period replaces the countdown
        // with a greeting and clears the title.
        if (nextDayPeriod[2] == 0L && nextDayPeriod[1] == 0L && nextDayPeriod[0] == 0L)
        {
            itemHolder.itemView.findViewById<TextView>(R.id.next_date).text = "Wish him/her the best"
            itemHolder.itemView.findViewById<TextView>(R.id.next_date_title).text = ""
        }
        else {
        itemHolder.itemView.findViewById<TextView>(R.id.next_date_title).text =
            if (event.isBirthday) "Next Birthday:" else "Next Anniversary:"
            // Years appear only when nonzero, while months and days always print. [5, 3, 0] gives
            // "3 months 5 days", and [5, 3, 1] gives "1 years 3 months 5 days".
            itemHolder.itemView.findViewById<TextView>(R.id.next_date).text =
                ((if (nextDayPeriod[2] != 0L) nextDayPeriod[2].toString() + " years " else "") + nextDayPeriod[1] + " months " + nextDayPeriod[0] + " days")
        }


        itemHolder.itemView.findViewById<ConstraintLayout>(R.id.layout).setOnClickListener {
            val intent = Intent(mContext, EventActivity::class.java)
            intent.putExtra("event", event)
            // The event and the date format travel inside the Intent, so each must be Serializable
            // or Parcelable for these putExtra calls.
            intent.putExtra("dateFormat", dateFormat)
            // mContext must be an Activity here, or the cast throws. The pair links this row's
            // image view to the transition name "image" for the scene animation.
            val options = ActivityOptions.makeSceneTransitionAnimation(
                mContext as Activity,
               Pair(itemHolder.itemView.findViewById<CircularImageView>(R.id.image), "image")
            )
            mContext.startActivity(intent, options.toBundle())

        }

    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
