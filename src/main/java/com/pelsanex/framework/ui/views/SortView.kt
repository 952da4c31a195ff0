/*
 * Builds a row of equally weighted, centered labels that acts as a sort selector. setSorts
 * rebuilds the row and clears the selection. The first click on a label selects it ascending, and
 * each later click on the same label flips the direction. The clicked label gets an arrow suffix
 * after resetAllViews restores every label, and the listener gets the index and direction.
 * setSorts must run before resetSort, because resetAllViews reads the lateinit sorts list.
 */
package com.pelsanex.framework.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pelsanex.framework.R
import kotlinx.android.synthetic.main.view_sort.view.*

public class SortView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    // Labels in child order; resetAllViews indexes this list by child position.
    private lateinit var sorts: List<String>
    private var currentSort: Int? = null
    // Null means nothing is selected, and the click handler treats that as a fresh selection.
    private var ascending: Boolean? = false

    // Called after every click with the child index and true for ascending.
    var onSortChangedListener: ((Int, Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_sort, this, true)
        orientation = VERTICAL
    }

    // Removes the arrow suffix by restoring each child's original label.
    private fun resetAllViews() {
        for (i in 0 until sorts_container.childCount) {
            val view = sorts_container.getChildAt(i) as TextView
            view.text = sorts[i]
        }
    }

    // Clears the selection without notifying the listener.
    public fun resetSort() {
        resetAllViews()
        currentSort = null
        ascending = null
    }

    public fun setSorts(sorts: List<String>, textStyleRes: Int) {
        sorts_container.removeAllViews()
        currentSort = null
        ascending = null
        this.sorts = sorts
        sorts.forEach {
            val view = TextView(context, null, 0, textStyleRes).apply {
                text = it
                // A width of 0 with weight 1 gives each label an equal share of the row.
                layoutParams = LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1f
                )
                gravity = Gravity.CENTER
            }

            sorts_container.addView(view)
            view.setOnClickListener { clickedView ->
                if (ascending != null) {
                    val clickedIndex = sorts_container.indexOfChild(clickedView)
                    // Example: clicking index 2 twice gives ascending true, then false; clicking
                    // index 0 next gives true again.
                    if (currentSort != null && currentSort == clickedIndex) {
                        ascending = !ascending!!
                    } else {
                        currentSort = sorts_container.indexOfChild(clickedView)
                        ascending = true
                    }
                } else {
                    currentSort = sorts_container.indexOfChild(clickedView)
                    ascending = true
                }

                // Restores all labels first, so only the clicked one keeps an arrow; it is this
                // label's original text.
                resetAllViews()
                val arrow = if (ascending!!) " ∧" else " ∨"
                view.text = it + arrow
                onSortChangedListener?.invoke(currentSort!!, ascending!!)
            }
        }
    }
}
