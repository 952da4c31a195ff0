/*
 * Shows question and answer pairs as cards whose answer slides open or shut with an animated
 * height change when the card is tapped. Each bind sets both texts, shuts the answer, resets the
 * arrow and attaches a click listener. The listener reads the answer's visibility to choose
 * between expand and collapse. The first row is collapsed to zero size unless
 * setTrialAvailable(true) was called. The flag is read only while binding, so a change shows only
 * on rows bound after it.
 */
package com.pelsanex.framework.ui.activities.subscription

import android.os.Build
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.framework.R

/**
 * Every item must be a Pair whose first and second values are CharSequence, or binding throws
 * ClassCastException.
 */
class FAQAdapter(private val listQuestion: List<Any>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var trialAvailable = false

    fun setTrialAvailable(available: Boolean) {
        trialAvailable = available
    }

    override fun getItemCount() = listQuestion.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_asked_question, parent, false))

    /**
     * The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = onBindViewHolder(holder as ItemViewHolder, position)

    fun onBindViewHolder(itemHolder: ItemViewHolder, position: Int) {

        // show() is needed in the else branch because a holder hidden at position 0 can be
        // recycled for a later row.
        if (!trialAvailable && position == 0) {
            itemHolder.hide()
        } else {
            itemHolder.show()
        }

        val question = listQuestion[position] as Pair<*, *>

        itemHolder.itemView.findViewById<TextView>(R.id.title_view).text = question.first as CharSequence
        itemHolder.itemView.findViewById<TextView>(R.id.explain_view).text = question.second as CharSequence
        // A recycled holder may still be open from another entry, so every entry starts shut.
        itemHolder.itemView.findViewById<TextView>(R.id.explain_view).visibility = View.GONE
        itemHolder.itemView.findViewById<ImageView>(R.id.read_explain).rotation = 0f

        // justificationMode exists only from API 29, so older devices keep the default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            itemHolder.itemView.findViewById<TextView>(R.id.explain_view).justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        }

        itemHolder.itemView.findViewById<CardView>(R.id.asked_question_card_view).setOnClickListener {

            // The answer's visibility is the only record of open or shut; no separate flag is
            // kept.
            if (itemHolder.itemView.findViewById<TextView>(R.id.explain_view).visibility != View.VISIBLE) {
                itemHolder.itemView.findViewById<ImageView>(R.id.read_explain).animate().rotation(90f).start()
                expand(itemHolder.itemView.findViewById(R.id.explain_view))
            } else {
                itemHolder.itemView.findViewById<ImageView>(R.id.read_explain).animate().rotation(0f).start()
                collapse(itemHolder.itemView.findViewById(R.id.explain_view))
            }
        }
    }

    private fun collapse(v: View) {
        // measuredHeight is the answer's current open height; each frame below shrinks from it,
        // e.g. 300 px at interpolatedTime 0.5 gives 150 px.
        val prevHeight = v.measuredHeight
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // On the last frame the view goes GONE instead of getting height 0, so the final
                // frame leaves height at its last computed value; expand sets it again before
                // showing.
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height = prevHeight - (prevHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // Duration is one millisecond per dp of height: 300 px at density 2.0 takes 150 ms.
        animation.duration = (prevHeight / v.context.resources.displayMetrics.density).toLong()
        v.startAnimation(animation)
    }

    private fun expand(v: View) {
        val parent = v.parent as View
        // Measuring at the parent's exact width with unbounded height gives the full wrapped
        // height of the text at that width.
        val matchParentMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val wrapContent = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        v.measure(matchParentMeasureSpec, wrapContent)

        val targetHeight = v.measuredHeight

        // Starting at 1 px makes the view appear almost shut before the first animation frame
        // grows it.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE

        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // Ending on WRAP_CONTENT instead of targetHeight lets the answer follow later
                // changes in text or width.
                v.layoutParams.height = if (interpolatedTime == 1f)
                    ViewGroup.LayoutParams.WRAP_CONTENT
                else
                    (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        animation.duration = (targetHeight / v.context.resources.displayMetrics.density).toLong()
        v.startAnimation(animation)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Kept so show() can restore what hide() replaces with zero-size params.
         */
        private val originalParams = itemView.layoutParams

        fun hide() {
            itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
            itemView.visibility = View.GONE
        }

        fun show() {
            itemView.layoutParams = originalParams
            itemView.visibility = View.VISIBLE
        }
    }
}
