package com.pelsanex.framework.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ListView

object Utils {
    private const val DEVELOPER_NAME = "Pelmelio"

    // Views get their activity wrapped in one or more ContextWrappers, so unwrap until one is found.
    fun Context.getActivity(): Activity? {
        var context: Context = this
        // The loop stops at a context that is no wrapper, such as a ContextImpl, and then gives
        // null.
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

    /**
     * Sizes the list to show all its rows at once, for a ListView placed inside a ScrollView.
     */
    fun updateListViewHeight(listView: ListView) {
        // With no adapter the height is left as it is.
        val adapter = listView.adapter ?: return
        // Rows are measured at the list's width once it is laid out, so wrapped text is counted.
        val widthSpec = if (listView.width > 0)
            View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.EXACTLY)
        else
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        // An unbounded height lets each row report its full height.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var totalHeight = 0
        for (i in 0 until adapter.count) {
            // A null convertView makes the adapter build a new row for each item.
            val item = adapter.getView(i, null, listView)
            item.measure(widthSpec, heightSpec)
            totalHeight += item.measuredHeight
        }
        val params = listView.layoutParams
        // Dividers go only between rows: 4 rows of 50 px with 2 px dividers give 206 px. An empty
        // adapter gives 0.
        params.height = totalHeight + listView.dividerHeight * (adapter.count - 1).coerceAtLeast(0)
        listView.layoutParams = params
        listView.requestLayout()
    }

    fun hideKeyboard(activity: Activity) {
        val inputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With nothing focused, a new View stands in for the focused one.
        val view = activity.currentFocus ?: View(activity)
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Opens the maker's developer page in the store app, or in the browser when no store app is there.
    fun openPlayAccount(context: Context) {
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:$DEVELOPER_NAME"))
            )
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=$DEVELOPER_NAME")
                )
            )
        }
    }
}
