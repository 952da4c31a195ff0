/*
 * Shows a list of facts as numbered cards whose body text opens and closes when the card is
 * tapped. onBindViewHolder fills each card, shuts it and sets a click listener, and that listener
 * calls expand or collapse on the body while turning the arrow image. Open or shut lives only in
 * each view's visibility, not in the facts list, so a rebound card always starts shut.
 */
package com.pelmelio.agecalculator.ui.adapters

import android.os.Build
import android.text.Layout.JUSTIFICATION_MODE_INTER_WORD
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.models.Fact

class FactsAdapter constructor(private val facts: List<Fact>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds no references of its own; every bind looks its child views up again with findViewById.
     */
    inner class ItemViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return facts.size
    }

    override fun onBindViewHolder(itemHolder: RecyclerView.ViewHolder, position: Int) {
        val fact = facts[position]

        itemHolder.itemView.findViewById<TextView>(R.id.titleView).text = fact.title
        itemHolder.itemView.findViewById<TextView>(R.id.factView).text = fact.fact
        // Numbers are one-based: position 0 shows 1.
        itemHolder.itemView.findViewById<TextView>(R.id.number_facts).text = (position + 1).toString()
        // A recycled card may still be open from another fact, so every card starts shut.
        itemHolder.itemView.findViewById<TextView>(R.id.factView).visibility = View.GONE
        itemHolder.itemView.findViewById<ImageView>(R.id.read_facts).rotation = 0F

        // Inter-word justification exists only from API 29 (Q); on older versions the body keeps
        // its default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            itemHolder.itemView.findViewById<TextView>(R.id.factView).justificationMode =
                JUSTIFICATION_MODE_INTER_WORD
        }
        // The listener is replaced on each bind and decides from the body's current visibility: a
        // GONE or INVISIBLE body opens and a VISIBLE one closes, with the arrow turned to 90 or
        // back to 0 degrees.
        itemHolder.itemView.findViewById<CardView>(R.id.fact_card_view).setOnClickListener {
            if (itemHolder.itemView.findViewById<TextView>(R.id.factView).visibility != View.VISIBLE) {
                itemHolder.itemView.findViewById<ImageView>(R.id.read_facts)
                    .animate()
                    .rotation(90F)
                    .start()
                expand(itemHolder.itemView.findViewById<TextView>(R.id.factView))
            } else {
                itemHolder.itemView.findViewById<ImageView>(R.id.read_facts)
                    .animate()
                    .rotation(0F)
                    .start()
                collapse(itemHolder.itemView.findViewById<TextView>(R.id.factView))
            }
        }


    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater
            .from(viewGroup.context).inflate(R.layout.item_fact, viewGroup, false))
    }

    /**
     * Measures the body at its parent's exact width and unbounded height to learn its full wrapped
     * height before it is shown, then grows it from one pixel to that height.
     */
    private fun expand(view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(widthSpec, heightSpec)
        val height = view.measuredHeight

        view.layoutParams.height = 1
        view.visibility = View.VISIBLE

        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                // For a 300px body, interpolatedTime 0.5 gives 150px; at 1 the height becomes
                // WRAP_CONTENT so the text can still size itself after the animation.
                view.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (height * interpolatedTime)
                        .toInt()
                view.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // Expand speed based on item height, independent of screen density
        animation.duration = (height / view.context.resources.displayMetrics.density).toLong()

        // With a height of 300px and a density of 2.0 the duration is 150 ms.
        view.startAnimation(animation)
    }

    private fun collapse(view: View) {
        val height = view.measuredHeight
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                if (interpolatedTime == 1f) {
                    // At the end the view is hidden rather than sized to zero; its layout height
                    // stays at the last step's value until expand resets it to one pixel.
                    view.visibility = View.GONE
                } else {
                    // For height 300 and interpolatedTime 0.25 the body is 300 - 75 = 225px.
                    view.layoutParams.height = height - (height * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // Collapse speed based on item height
        animation.duration = (height / view.context.resources.displayMetrics.density).toLong()
        view.startAnimation(animation)
    }
}
