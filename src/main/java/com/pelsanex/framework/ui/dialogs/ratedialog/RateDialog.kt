/*
 * Decides whether to show an animated app-rating prompt and runs the flow that follows.
 * showIfMeetsConditions reads thresholds from Firebase Remote Config and checks a persisted stop
 * flag. It then checks launch, install-day and event counters stored through Utils, and shows the
 * dialog if any threshold is reached. A full five-star rating opens the Google Play or Amazon
 * Appstore listing, chosen by settings.storeType. A lower rating opens a multi-choice feedback
 * form whose checked items go to Firebase Analytics. Cancelling the prompt resets all tracking so
 * it can appear again later, and each path ends by calling the stored onDone callback.
 */
package com.pelsanex.framework.ui.dialogs.ratedialog

import android.animation.Animator
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.pelsanex.framework.R
import com.pelsanex.framework.utils.IntentHelper
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import java.util.Date
import kotlin.math.roundToInt

class RateDialog(private val mContext: Context) {
    /**
     * Set by showIfMeetsConditions only when the prompt is shown. The listeners read this field
     * when the user acts, not when they are attached, so assigning it after showRatePromptDialog
     * still reaches them.
     */
    private var onDone: (() -> Unit)? = null
    private var settings: Settings = Settings()
    /**
     * Rating the bar starts at each time the prompt opens.
     */
    private var defRating = 0

    private fun getRatePromptDialog(context: Context): Dialog {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_rate)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // The transparent background set just above lets the layout's own shape show at full
        // width.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Returns the card to the collapsed, transparent, unrotated state that the opening
        // animation in showRatePromptDialog starts from, and hides the bar until that animation
        // ends.
        dialog.setOnDismissListener {
            val card = dialog.findViewById<RelativeLayout>(R.id.main)
            card.rotation = 0f
            card.alpha = 0f
            card.scaleY = 0f
            card.scaleX = 0f
            card.clearAnimation()
            dialog.findViewById<RotationRatingBar>(R.id.rotationRatingBar).visibility = View.INVISIBLE
        }
        dialog.findViewById<RotationRatingBar>(R.id.rotationRatingBar)
            .setOnRatingChangeListener { ratingBar, _ ->
                when {
                    ratingBar.rating == 0.0f -> {
                        dialog.findViewById<MaterialButton>(R.id.btnSubmit).visibility =
                            View.GONE
                    }
                    // Any value below 5, including 4.5, counts as a low rating here and leads to
                    // the feedback form on submit.
                    ratingBar.rating < 5.0f -> {
                        dialog.findViewById<ImageView>(R.id.ratingFace)
                            .setImageResource(R.drawable.favorite2)
                        dialog.findViewById<MaterialButton>(R.id.btnSubmit).text = "Rate"
                        dialog.findViewById<MaterialButton>(R.id.btnSubmit).visibility =
                            View.VISIBLE
                    }
                    else -> {
                        dialog.findViewById<ImageView>(R.id.ratingFace)
                            .setImageResource(R.drawable.favorite)
                        dialog.findViewById<MaterialButton>(R.id.btnSubmit).text =
                            "Rate on Google Play"
                        dialog.findViewById<MaterialButton>(R.id.btnSubmit).visibility =
                            View.VISIBLE
                    }
                }
            }
        dialog.findViewById<MaterialButton>(R.id.btnSubmit).setOnClickListener {
            // The logged value is rounded, so a 4.5 rating is logged as 5 even though the check
            // below sends it down the feedback path.
            FirebaseAnalytics.getInstance(context).logEvent("app_rating_selected",
                Bundle().apply {
                    putInt(
                        "app_rating_selected",
                        dialog.findViewById<RotationRatingBar>(R.id.rotationRatingBar).rating.roundToInt()
                    )
                })
            if (dialog.findViewById<RotationRatingBar>(R.id.rotationRatingBar).rating >= 5f) {
                // Spins the card shut: -1800 degrees is five full turns back while it shrinks and
                // fades over 600 ms.
                dialog.findViewById<RelativeLayout>(R.id.main).animate()
                    .scaleY(0f)
                    .scaleX(0f)
                    .alpha(0f)
                    .rotation(-1800f)
                    .setDuration(600L)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            dialog.dismiss()
                            dialog.findViewById<RelativeLayout>(R.id.main)
                                .clearAnimation()
                            dialog.findViewById<RotationRatingBar>(R.id.rotationRatingBar).visibility =
                                View.INVISIBLE
                        }

                        override fun onAnimationCancel(animator: Animator) {
                        }

                        override fun onAnimationRepeat(animator: Animator) {
                        }
                    })
                    .start()
                // The store is opened right away, without waiting for the closing animation to
                // end.
                context.startActivity(
                    if (settings.storeType == Settings.StoreType.GOOGLEPLAY)
                        IntentHelper.createIntentForGooglePlay(context)
                    else
                        IntentHelper.createIntentForAmazonAppstore(context)
                )
                FirebaseAnalytics.getInstance(context).logEvent("app_rated_gp", null)
                onDone?.invoke()
            } else
                showFeedbackForm(context)

            // A plain dismiss does not fire the cancel listener, so submitting never resets the
            // tracking state.
            dialog.dismiss()
        }
        // Back or a tap outside restarts all counters and clears the stop flag, so the prompt can
        // return once the thresholds are met again.
        dialog.setOnCancelListener { onDialogDismissed() }
        return dialog
    }

    private fun onDialogDismissed() {
        resetTwoStage()
        onDone?.invoke()
    }




    private fun checkIfMeetsCondition(): Boolean {
        // Any one condition is enough. Evaluation stops at the first true result, so the install
        // date is only recorded on a call where the launch check returns false.
        return (isOverLaunchTimes() || isOverInstallDays() || isOverEventCounts())
    }

    /**
     * Counts a launch on each call until the threshold is reached. With a stored count of 2 and a
     * threshold of 3, it stores 3 and returns false. The next call finds 3, which is not below 3,
     * and returns true.
     */
    private fun isOverLaunchTimes(): Boolean {
        if (Utils.getIntSystemValue(
                "TWOSTAGELAUNCHCOUNT",
                mContext
            ) < settings.getLaunchTimes()
        ) {
            Utils.setIntSystemValue(
                "TWOSTAGELAUNCHCOUNT",
                Utils.getIntSystemValue("TWOSTAGELAUNCHCOUNT", mContext) + 1, mContext
            )
            return false
        }
        return true
    }

    private fun isOverInstallDays(): Boolean {
        // A stored value of 0 means no start date is recorded yet. The first call records the
        // current time and reports false, so days are counted from then.
        return if (Utils.getLongSystemValue("TWOSTAGEINSTALLDATE", mContext) == 0L) {
            setInstallDate()
            false
        } else Utils.daysBetween(
            Date(Utils.getLongSystemValue("TWOSTAGEINSTALLDATE", mContext)),
            Date(System.currentTimeMillis())
        ) >= settings.getInstallDays()
    }

    private fun setInstallDate() {
        if (Utils.getLongSystemValue("TWOSTAGEINSTALLDATE", mContext) == 0L) {
            Utils.setLongSystemValue("TWOSTAGEINSTALLDATE", System.currentTimeMillis(), mContext)
        }
    }

    private fun resetTwoStage() {
        // Setting the start date to now, instead of 0, makes the day count begin again from this
        // moment.
        Utils.setLongSystemValue("TWOSTAGEINSTALLDATE", System.currentTimeMillis(), mContext)
        Utils.setIntSystemValue("TWOSTAGEINSTALLDAYS", 0, mContext)
        Utils.setIntSystemValue("TWOSTAGEEVENTCOUNT", 0, mContext)
        Utils.setIntSystemValue("TWOSTAGELAUNCHCOUNT", 0, mContext)
        Utils.setBooleanSystemValue("TWOSTAGESTOPTRACK", false, mContext)
    }

    private fun isOverEventCounts(): Boolean {
        if (Utils.getIntSystemValue(
                "TWOSTAGEEVENTCOUNT",
                mContext
            ) < settings.getEventsTimes()
        ) return false
        return true
    }

    private fun showFeedbackForm(context: Context) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Your feedback is useful.")
        val feedbacks = context.resources.getStringArray(R.array.feedbacks)
        // The dialog writes checks into this array as the user taps items, and SUBMIT reads it
        // back. It holds six flags, so R.array.feedbacks must have at most six entries, or
        // checkedItems[i] throws.
        val checkedItems = booleanArrayOf(false, false, false, false, false, false)
        builder.setMultiChoiceItems(feedbacks, checkedItems) { _, _, _ -> }
        // Logs one "feedback" event for each checked label. If nothing is checked, no event is
        // logged, but onDone still runs.
        builder.setPositiveButton("SUBMIT") { dialog, which ->
            feedbacks.mapIndexed { i: Int, s: String -> Pair(s, checkedItems[i]) }
                .filter { it.second }
                .map { it.first }
                .forEach {
                    firebaseAnalytics.logEvent(
                        "feedback",
                        Bundle().apply {
                            putString("feedback", it)
                        })
                }
            onDone?.invoke()
        }
        builder.setNegativeButton("CANCEL") { dialog, _ ->
            dialog.dismiss()
            onDone?.invoke()
        }
        // Back or a tap outside closes the form as CANCEL does.
        builder.setOnCancelListener { onDone?.invoke() }
        val alertDialog = builder.create()
        if (alertDialog.window != null) {
            alertDialog.window!!.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.layout_bg
                )
            )
        }
        alertDialog.show()
    }

    /**
     * Returns this so setters can be chained. showIfMeetsConditions overwrites the value from
     * remote config on every call.
     */
    fun setInstallDays(installDays: Int): RateDialog {
        settings.setInstallDays(installDays)
        return this
    }


    fun setLaunchTimes(launchTimes: Int): RateDialog {
        this.settings.setLaunchTimes(launchTimes)
        return this
    }



    fun showIfMeetsConditions(onDone: (() -> Unit)?) {
        val remConfig = FirebaseRemoteConfig.getInstance()
        // Remote values arrive as Long and are narrowed to Int before being stored in settings.
        setInstallDays(remConfig["rate_app_on_day"].asLong().toInt())
        setLaunchTimes(remConfig["rate_app_on_session"].asLong().toInt())
        // Once the prompt has been shown, this stored flag keeps it from showing again until
        // resetTwoStage clears it.
        if (!Utils.getBooleanSystemValue(
                "TWOSTAGESTOPTRACK",
                mContext
            )
        ) {
            if (checkIfMeetsCondition()) {
                showRatePromptDialog()
                Utils.setBooleanSystemValue("TWOSTAGESTOPTRACK", true, mContext)
                this.onDone = onDone
            } else
                onDone?.invoke()
        } else {
            onDone?.invoke()
        }
    }

    fun showRatePromptDialog() {
        val dialog = getRatePromptDialog(mContext)
        dialog.show()
        dialog.findViewById<RotationRatingBar>(R.id.rotationRatingBar).clearAnimation()
        // Opens in the five-star state: the bar starts at defRating, with the face and button text
        // that a five-star rating uses.
        dialog.findViewById<RotationRatingBar>(R.id.rotationRatingBar)
            .rating = defRating.toFloat()
        dialog.findViewById<ImageView>(R.id.ratingFace)
            .setImageResource(R.drawable.favorite)
        dialog.findViewById<MaterialButton>(R.id.btnSubmit).text = "Rate on Google Play"
        // Expands the card from the collapsed state over 600 ms while it turns 1800 degrees, five
        // full turns. When the animation ends, the rating bar appears with a bounce.
        dialog.findViewById<RelativeLayout>(R.id.main)
            .animate()
            .scaleY(1.0f)
            .scaleX(1.0f)
            .rotation(1800f)
            .alpha(1.0f)
            .setDuration(600L)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    dialog.findViewById<RelativeLayout>(R.id.main).clearAnimation()
                    dialog.findViewById<RotationRatingBar>(R.id.rotationRatingBar).visibility =
                        View.VISIBLE
                    dialog.findViewById<RotationRatingBar>(R.id.rotationRatingBar).startAnimation(
                        AnimationUtils.loadAnimation(
                            mContext,
                            R.anim.bounce_amn
                        )
                    )
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            .start()
    }
}
