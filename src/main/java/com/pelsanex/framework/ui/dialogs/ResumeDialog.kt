/*
 * Shows a dialog built from an inflated layout that the user cannot cancel, so the resume button
 * is the only way out; the button runs the caller's callback and then dismisses the dialog.
 */
package com.pelsanex.framework.ui.dialogs

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.TextView
import com.pelsanex.framework.R

class ResumeDialog(context: Context) {
    private val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_resume, null)
    private val dialogBuilder = AlertDialog.Builder(context)
        .setView(dialogView)

    fun show(onResume: () -> Unit) {
        val dialog = dialogBuilder.show()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val resumeButton = dialogView.findViewById<TextView>(R.id.resume_button)

        resumeButton.setOnClickListener {
            onResume()
            dialog.dismiss()
        }
    }
}
