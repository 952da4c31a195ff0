package com.pelsanex.framework.internal.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/**
 * True when this app's process is not in the foreground, e.g. after the user switched to another
 * app; moving between the app's own activities keeps it in the foreground.
 */
fun isApplicationInBackground(context: Context): Boolean {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // With no process list to check, the app counts as in the background.
    val processes = activityManager.runningAppProcesses ?: return true
    val process = processes.firstOrNull {
        // Found by pid, or else by the package's default process name.
        it.pid == Process.myPid() || it.processName == context.packageName
    } ?: return true
    // Only IMPORTANCE_FOREGROUND counts as foreground; a visible or service importance counts as
    // background.
    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
}
