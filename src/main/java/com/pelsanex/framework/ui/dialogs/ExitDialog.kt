/*
 * Shows an exit confirmation dialog, optionally with a native ad. Its layout is inflated at
 * construction, so the init block can fill or hide the ad view before onCreate sets it as the
 * content. Cancel only dismisses; quit calls onExitPressed, which then decides whether to dismiss.
 */
package com.pelsanex.framework.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.pelsanex.framework.R
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.nativead.NativeAd

class ExitDialog(activity: AppCompatActivity,
                 ad: NativeAd?,
                 private val onExitPressed: () -> Unit) : AlertDialog(activity) {

    /**
     * Inflated with no parent, so layout params on the root in dialog_exit are not applied.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null)

    init {
        if (ad != null) {
            view.findViewById<TemplateView>(R.id.ad_banner_exit_view).setNativeAd(ad)
        } else {
            view.findViewById<TemplateView>(R.id.ad_banner_exit_view).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(view)

        // findViewById only works here after setContentView; the !! assumes both buttons exist in
        // dialog_exit.
        findViewById<Button>(R.id.cancel_button)!!.setOnClickListener { dismiss() }
        findViewById<Button>(R.id.quit_button)!!.setOnClickListener { onExitPressed() }
    }
}
