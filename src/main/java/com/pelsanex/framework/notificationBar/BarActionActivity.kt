/*
 * Acts as a short-lived relay for notification bar actions. onCreate maps the incoming action to a
 * web search, the still-image camera, the settings screen or one of four apps through openAction.
 * It then checks the intent's data for re-enabling the bar and finishes at once. Each launch
 * catches and prints its exception, so a missing handler does not crash the activity.
 */
package com.pelsanex.framework.notificationBar

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity

class BarActionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null or unknown action matches no branch, so only the data check below runs.
        when (intent.action) {
            "com.pelsanex.framework.notificationBar.action.search" -> {
                try {
                    val searchIntent = Intent(Intent.ACTION_WEB_SEARCH)
                    startActivity(searchIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "com.pelsanex.framework.notificationBar.action.camera" -> {
                try {
                    startActivity(Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "com.pelsanex.framework.notificationBar.action.settings" -> {
                try {
                    // Unlike the other branches, no NEW_TASK flag is set, so settings opens in
                    // this activity's task.
                    startActivity(Intent(this, SettingsPreferences::class.java))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "com.pelsanex.framework.notificationBar.action.sc" -> {
                openAction("com.pelsanex.scientificcalculator", "https://link-sc.example/open")
            }
            "com.pelsanex.framework.notificationBar.action.pdf" -> {
                openAction("com.pelmelio.imagetopdf", "https://link-pdf.example/open")
            }
            "com.pelsanex.framework.notificationBar.action.cc" -> {
                openAction("com.pelmelio.currencyconverter", "https://link-cc.example/open")
            }
            "com.pelsanex.framework.notificationBar.action.wt" -> {
                openAction("com.pelsanex.bmiweighttracker", "https://link-wt.example/open")
            }
        }
        parseIntent(intent)
        // finish follows the launch requests directly, so this activity leaves no screen of its
        // own behind.
        finish()
    }

    // Launches the installed app, or opens its link when the app is not installed.
    private fun openAction(packageName: String, openLink: String) {
        try {
            // A null result, when the package is not installed or has no launcher entry, selects
            // the link fallback.
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                startActivity(launchIntent)
            } else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(openLink)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only the data check runs here; the action branches in onCreate are not repeated for a
        // reused instance.
        parseIntent(intent)
    }

    private fun parseIntent(intent: Intent?) {

        // A null intent ends the check with no change.
        intent ?: return

        val data = intent.dataString

        if (data != null) {
            // Only a data string ending in "calconbar" turns the bar on; any other ending leaves
            // its state untouched.
            if (data.endsWith("calconbar")) {
                PelsaNexBar.setEnabled(this, true)
            }
        }
    }
}
