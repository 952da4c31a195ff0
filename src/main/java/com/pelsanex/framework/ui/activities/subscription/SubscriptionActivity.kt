/*
 * Shows a premium subscription screen. It fills FAQ and feature lists from string arrays, then
 * rewrites the plan labels, trial wording and button text every time SubscriptionHelper publishes
 * subscription data, and it closes itself once premium status turns true. The chosen plan lives in
 * a local flag inside onCreate: the two plan buttons set it, and the start button reads it to
 * launch either the annual or the monthly purchase. Back presses and both close views go through a
 * confirmation dialog that also offers the annual plan.
 */
package com.pelsanex.framework.ui.activities.subscription

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelsanex.framework.R
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get

import org.threeten.bp.Period

import java.util.regex.Pattern

class SubscriptionActivity : AppCompatActivity() {


    /**
     * Asks before leaving. Cancel runs the default back handling, which closes the screen, and the
     * positive button starts the annual purchase before finishing.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Are you sure?")
        builder.setMessage(closeSubscriptionScreenMessage)

        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.dismiss()
            // Without this call, Cancel would only dismiss the dialog and the user would stay on
            // the screen.
            super.onBackPressed()
        }

        builder.setPositiveButton("Go Premium!") { dialog, _ ->
            SubscriptionHelper.startAnnuallySubscription(this)
            dialog.dismiss()
            finish()
        }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)

        // Captured by the plan button listeners and the start button listener, so all three share
        // one value; annual is selected until the monthly button is tapped.
        var selectedAnnually = true

        // Stops creation with a RuntimeException when no scheme is configured, because the Terms
        // and Privacy links below are built from it.
        PelsaNexConfig.INSTANCE.appScheme ?: throw RuntimeException("appScheme not set in PelsaNexConfig")

        // Defaults to false when the extra is absent; only true reveals the plan buttons layout
        // and the close text.
        val open = intent.getBooleanExtra("first", false)
        val time = System.currentTimeMillis()

        // Closes the screen as soon as premium becomes true, for example after a purchase
        // completes.
        SubscriptionHelper.premiumStatus.observe(this) {
            if (it) {
                finish()
            }
        }

        val questions = resources.getStringArray(R.array.subscription_faq)
        // Puts the configured app name in place of "Currency Converter" in each answer; appName!!
        // throws if the name is unset, and zip drops unpaired questions or answers.
        val answers = resources.getStringArray(R.array.subscription_faq_answers).map { it.replace("Currency Converter", PelsaNexConfig.INSTANCE.appName!!) }
        val adapter = FAQAdapter(questions.zip(answers))
        findViewById<RecyclerView>(R.id.faq).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.faq).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.faq).adapter = adapter
        adapter.notifyDataSetChanged()

        // The badge stays hidden until a percentage arrives; a value of 40 shows "Save 40%".
        SubscriptionHelper.savePercent.observe(this) {
            findViewById<MaterialButton>(R.id.label_premium_five).visibility = View.VISIBLE
            findViewById<MaterialButton>(R.id.label_premium_five).text = "Save $it%"
        }

        SubscriptionHelper.subscriptionData.observe(this) { data ->
            findViewById<TextView>(R.id.label_join).text = "Join the ${FirebaseRemoteConfig.getInstance()["people_joined_subscription"].asString()} people who upgraded so far"
            // The trial length comes from the first pricing phase of the monthly product's free
            // trial, as ISO 8601 days: "P3D" gives 3 and "P1W" gives 7. Any exception from the
            // null assertions or the parse falls back to 7.
            findViewById<MaterialTextView>(R.id.label_try_currency).text = (if (data.trialAvailable) "Try " else "") + "${PelsaNexConfig.INSTANCE.appName} Premium" + (if (data.trialAvailable) " free for ${try {
                SubscriptionHelper.monthlySkuDetails!!.product.subscriptionOptions!!.freeTrial!!.pricingPhases.first().billingPeriod.iso8601.let {
                    Period.parse(it).days
                }
            } catch (e: Exception) {
                7
            }} days" else "")
            findViewById<MaterialTextView>(R.id.label_select).text = "Select a plan" + (if (data.trialAvailable) " to start your free trial" else "") + ". You can change plans or cancel anytime."
            // Offsets 0 to 7 bold exactly "1 Month".
            Spannable.Factory.getInstance().newSpannable("1 Month ${data.monthlyPrice}").apply {
                setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        7,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                findViewById<MaterialButton>(R.id.billed_monthly).text = this
            }

            if (data.trialAvailable) {
                Spannable.Factory.getInstance().newSpannable("Try ${try {
                    SubscriptionHelper.monthlySkuDetails!!.product.subscriptionOptions!!.freeTrial!!.pricingPhases.first().billingPeriod.iso8601.let {
                        Period.parse(it).days
                    }
                } catch (e: Exception) {
                    7
                }} days free, then\n" +
                        "1 year ${data.annuallyWholePrice} (only ${data.annuallyPrice}/month)").apply {
                    // With a 7-day trial, offsets 0 to 16 cover "Try 7 days free," including the
                    // comma.
                    setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            16,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    // With a 7-day trial, index 21 is the newline, so offsets 22 to 29 bold "1
                    // year" and the following space.
                    setSpan(
                            StyleSpan(Typeface.BOLD),
                            22,
                            29,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    findViewById<MaterialButton>(R.id.billed_yearly).text = this
                }
            } else {
                // Offsets 0 to 7 bold "1 year" plus its trailing space.
                Spannable.Factory.getInstance().newSpannable("1 year ${data.annuallyWholePrice} \n(only ${data.annuallyPrice}/month)").apply {
                    setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            7,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    findViewById<MaterialButton>(R.id.billed_yearly).text = this
                }
            }

            findViewById<MaterialButton>(R.id.start_trial_period).text = if (data.trialAvailable) "Start Your Free Trial" else "Start your subscription"
            // Passes the trial flag to the FAQ adapter and redraws the list, so the FAQ matches
            // the plan text set above.
            adapter.setTrialAvailable(data.trialAvailable)
            adapter.notifyDataSetChanged()
            // Jump down, then smoothly scroll back to the top
            Handler().post {
                // Posting waits until the updated texts are laid out. The view then jumps 1000
                // pixels down and, 150 ms later, scrolls smoothly back to the top.
                findViewById<ScrollView>(R.id.scroll).scrollTo(0, 1000)
                Handler().postDelayed({
                    findViewById<ScrollView>(R.id.scroll).smoothScrollTo(0, 0)
                }, 150)
            }
        }

        // Without this movement method, the spans added by Linkify would show but not respond to
        // taps.
        findViewById<MaterialTextView>(R.id.links).movementMethod = LinkMovementMethod.getInstance()
        // Linkify puts the scheme prefix before the matched text, so tapping opens
        // "<appScheme>://link/Terms and Conditions".
        Linkify.addLinks(findViewById<MaterialTextView>(R.id.links), Pattern.compile("Terms and Conditions"), "${PelsaNexConfig.INSTANCE.appScheme}://link/")
        Linkify.addLinks(findViewById<MaterialTextView>(R.id.links), Pattern.compile("Privacy Policy"), "${PelsaNexConfig.INSTANCE.appScheme}://link/")

        // Pairs each feature title with its detail by position; extra entries in either array are
        // dropped.
        val features = resources.getStringArray(R.array.subscription_features).zip(resources.getStringArray(R.array.subscription_features_details))
        val featuresAdapter = FeaturesAdapter(features)
        findViewById<RecyclerView>(R.id.features_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.features_view).setHasFixedSize(false)
        findViewById<RecyclerView>(R.id.features_view).adapter = featuresAdapter
        featuresAdapter.notifyDataSetChanged()

        // A NullPointerException thrown while starting the purchase is shown as a toast and
        // recorded in Crashlytics; other exceptions are not caught.
        findViewById<MaterialButton>(R.id.start_trial_period).setOnClickListener {
            try {
                if (selectedAnnually) {
                    SubscriptionHelper.startAnnuallySubscription(this)
                } else {
                    SubscriptionHelper.startMonthlySubscription(this)
                }
            } catch (e: NullPointerException) {
                Toast.makeText(this, "An error occurred.", Toast.LENGTH_LONG).show()
                FirebaseCrashlytics.getInstance().recordException(e)
            }

        }
        if (open) {
            findViewById<ConstraintLayout>(R.id.subscription_buttons_layout).visibility = View.VISIBLE
        }

        // Moves the check icon and gold tint to the monthly button, resets the yearly button to
        // the unchecked black style, and records the monthly choice for the start button.
        findViewById<MaterialButton>(R.id.billed_monthly).setOnClickListener {
            findViewById<MaterialButton>(R.id.billed_monthly).icon = ContextCompat.getDrawable(this, R.drawable.ic_check_circle)
            findViewById<MaterialButton>(R.id.billed_yearly).icon = ContextCompat.getDrawable(this, R.drawable.ic_uncheck)
            findViewById<MaterialButton>(R.id.billed_yearly).iconTint = ContextCompat.getColorStateList(this, R.color.color_black_text)
            findViewById<MaterialButton>(R.id.billed_monthly).iconTint = ContextCompat.getColorStateList(this, R.color.gold_color)
            selectedAnnually = false
        }

        // Mirror of the monthly listener: the yearly button gets the check and gold tint, and
        // annual becomes the choice again.
        findViewById<MaterialButton>(R.id.billed_yearly).setOnClickListener {
            findViewById<MaterialButton>(R.id.billed_monthly).icon = ContextCompat.getDrawable(this, R.drawable.ic_uncheck)
            findViewById<MaterialButton>(R.id.billed_yearly).icon = ContextCompat.getDrawable(this, R.drawable.ic_check_circle)
            findViewById<MaterialButton>(R.id.billed_monthly).iconTint = ContextCompat.getColorStateList(this, R.color.color_black_text)
            findViewById<MaterialButton>(R.id.billed_yearly).iconTint = ContextCompat.getColorStateList(this, R.color.gold_color)
            selectedAnnually = true
        }

        // The text close link appears only when the screen was opened with "first" set.
        findViewById<MaterialTextView>(R.id.close).visibility = if (open) View.VISIBLE else View.GONE

        findViewById<MaterialTextView>(R.id.close).setOnClickListener {
            onBackPressed()
        }

        // The image close button is wired regardless of "first", and like the text link it goes
        // through the confirmation dialog rather than finishing directly.
        findViewById<ImageView>(R.id.close2).setOnClickListener {
            onBackPressed()
        }
    }

    companion object {
        /**
         * A mutable companion property shared by every instance, so whatever value it holds when
         * the dialog is built becomes the dialog message.
         */
        var closeSubscriptionScreenMessage = "Premium users are more likely to save more money using Currency Converter Premium on frequent basis."
    }
}
