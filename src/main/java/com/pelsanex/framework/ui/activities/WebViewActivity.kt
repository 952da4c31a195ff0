package com.pelsanex.framework.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.pelsanex.framework.R
import com.pelsanex.framework.ads.AdsHelper
import com.pelsanex.framework.app.PelsaNexConfig

/**
 * Shows the page named by the "link" extra, or the configured terms or privacy page when opened
 * through the app's own <appScheme>://link/<phrase> links.
 */
class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // A plain client keeps followed links inside this view instead of the browser.
        webView.webViewClient = WebViewClient()
        // With no link found, the view stays blank.
        findLink()?.let { webView.loadUrl(it) }
    }

    private fun findLink(): String? {
        // An explicit "link" extra takes precedence over the intent's data.
        intent.getStringExtra("link")?.let { return it }
        val data = intent.data ?: return null
        // Only <appScheme>://link/... is accepted; any other URI shows nothing.
        if (data.scheme != PelsaNexConfig.INSTANCE.appScheme || data.host != "link") return null
        // The phrase is the text Linkify matched on the subscription screen.
        val phrase = data.lastPathSegment ?: return null
        // Phrases match without regard to case, and any other phrase gives null.
        return when {
            phrase.equals("Terms and Conditions", ignoreCase = true) -> PelsaNexConfig.INSTANCE.termsOfUseLink
            phrase.equals("Privacy Policy", ignoreCase = true) -> PelsaNexConfig.INSTANCE.privacyPolicyLink
            else -> null
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up goes through onBackPressed, so the interstitial check also runs on this path.
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // The extra names the remote config condition that allows an interstitial on closing.
        intent.getStringExtra("onCloseInterstitialId")?.let {
            AdsHelper.showInterstitial(this, it)
        }
        // Closes whether or not an interstitial was shown.
        super.onBackPressed()
    }

    companion object {
        fun openTermsOfUse(context: Context) = open(context, PelsaNexConfig.INSTANCE.termsOfUseLink)

        fun openPrivacyPolicy(context: Context) = open(context, PelsaNexConfig.INSTANCE.privacyPolicyLink)

        private fun open(context: Context, link: String?) {
            // A null link is still sent; findLink then gets null and, with no intent data, loads
            // nothing.
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra("link", link))
        }
    }
}
