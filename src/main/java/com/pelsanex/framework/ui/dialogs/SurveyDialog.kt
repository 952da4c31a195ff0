/*
 * Asks which of four install sources led the user to the app, logs the chosen answer as an
 * analytics event and saves a done flag in shared preferences. show uses that flag and a remote
 * config boolean to decide whether to display the dialog; otherwise it calls onDone at once.
 */
package com.pelsanex.framework.ui.dialogs

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.pelsanex.framework.R
import com.pelsanex.framework.app.PelsaNexConfig
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get

// Dialog to collect Install Source Data
class SurveyDialog(context: Context) : AlertDialog(context) {
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    private fun surveyCompleted() {
        // Once this flag is saved, later show calls skip the dialog; apply writes it
        // asynchronously.
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("referrer_survey_done", true).apply()
        dismiss()
    }

    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        setContentView(R.layout.dialog_survey_dialog)

        window?.setBackgroundDrawable(
            ContextCompat.getDrawable(context, R.drawable.layout_bg)
        )

        findViewById<MaterialButton>(R.id.survey_search_on_google).text =
            "I searched on Google or\u00a0Google Play Store for \"${PelsaNexConfig.INSTANCE.appName}\" (or similar keyword)."
        findViewById<MaterialButton>(R.id.survey_search_on_google).setOnClickListener {
            firebaseAnalytics.logEvent("install_source_search", null)
            surveyCompleted()
        }

        findViewById<MaterialButton>(R.id.survey_saw_add).setOnClickListener {
            firebaseAnalytics.logEvent("install_source_displayad", null)
            surveyCompleted()
        }

        findViewById<MaterialButton>(R.id.survey_not_remember).setOnClickListener {
            firebaseAnalytics.logEvent("install_source_unknown", null)
            surveyCompleted()
        }

        findViewById<MaterialButton>(R.id.survey_install_source_browse).setOnClickListener {
            firebaseAnalytics.logEvent("install_source_browse", null)
            surveyCompleted()
        }

        // With both turned off, the dialog can only close through one of the four answer buttons.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    fun show(onDone: () -> Unit) {
        if (!context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("referrer_survey_done", false)) {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // When this is false, the survey is skipped without saving the flag, so it can still
            // appear on a later call if the remote value turns true.
            if (remoteConfig["install_source_survey"].asBoolean()) {
                super.show()
            } else {
                onDone()
            }
        } else {
            onDone()
        }

        // When the dialog was shown, onDone runs after an answer button calls surveyCompleted,
        // which dismisses the dialog.
        setOnDismissListener { onDone() }
    }
}
