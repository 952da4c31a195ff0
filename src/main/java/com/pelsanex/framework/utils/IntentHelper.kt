/*
 * Builds view intents that open this app's own listing, by package name, in the Google Play or
 * Amazon Appstore app.
 */
package com.pelsanex.framework.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Intents that open this app's own store listing.
 */
object IntentHelper {
    fun createIntentForGooglePlay(context: Context): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))

    fun createIntentForAmazonAppstore(context: Context): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=${context.packageName}"))
}
