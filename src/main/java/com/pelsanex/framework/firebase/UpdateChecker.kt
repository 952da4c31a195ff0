/*
 * Compares the installed version code against two Firebase Remote Config numbers and turns the
 * result into at most one dialog. checkForNewVersion picks one of three outcomes, and
 * showUpdateDialogIfNeeded maps them to what the user sees. When up to date, onDone runs at once.
 * An optional update shows a dialog whose two buttons both call onDone, and a required update
 * shows a dialog that keeps the user there.
 */
package com.pelsanex.framework.firebase

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import androidx.core.content.pm.PackageInfoCompat
import com.pelsanex.framework.R
import com.pelsanex.framework.app.PelsaNexApplication
import com.pelsanex.framework.utils.IntentHelper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object UpdateChecker {
    /**
     * Read once, when the object is first touched, from the package info of
     * PelsaNexApplication.instance, so that instance must already exist by then.
     */
    val appVersion = PackageInfoCompat.getLongVersionCode(
        PelsaNexApplication.instance.packageManager.getPackageInfo(
            PelsaNexApplication.instance.packageName,
            0
        )
    )

    private fun checkForNewVersion(onUpToDate: () -> Unit, onUpdate: (required: Boolean) -> Unit) {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val newestVersion = firebaseRemoteConfig.getLong("newest_version")
        val requiredVersion = firebaseRemoteConfig.getLong("required_version")

        // The required check comes first. With required 42 and newest 45, an appVersion of 40
        // gives onUpdate(true), 43 gives onUpdate(false), and 45 or more gives onUpToDate. Keys
        // with no value read as 0, so no dialog is shown.
        when {
            appVersion < requiredVersion -> onUpdate.invoke(true)
            appVersion < newestVersion -> onUpdate.invoke(false)
            else -> onUpToDate.invoke()
        }
    }

    fun showUpdateDialogIfNeeded(
        context: Context,
        onDone: () -> Unit
    ) = checkForNewVersion(onUpToDate = onDone) { required ->
        if (required) {
            // A required update blocks the app: the dialog can't be dismissed and onDone is never called
            AlertDialog.Builder(context)
                .setTitle(R.string.update_required)
                .setMessage(R.string.update_required_text)
                .setPositiveButton(R.string.update) { _, _ ->
                    context.startActivity(IntentHelper.createIntentForGooglePlay(context))
                }.create().apply {
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                }.show()
        } else {
            AlertDialog.Builder(context)
                .setTitle(R.string.update_available)
                .setMessage(R.string.update_available_text)
                .setPositiveButton(R.string.update) { _, _ ->
                    context.startActivity(IntentHelper.createIntentForGooglePlay(context))
                    onDone.invoke()
                }
                .setNegativeButton(R.string.update_not_now) { dialog: DialogInterface, _ ->
                    dialog.dismiss()
                    onDone.invoke()
                }
                .create().show()
        }
    }
}
