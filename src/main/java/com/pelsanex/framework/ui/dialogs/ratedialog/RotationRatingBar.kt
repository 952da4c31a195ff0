package com.pelsanex.framework.ui.dialogs.ratedialog

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import com.pelsanex.framework.R

/**
 * A row of star images. Tapping star i sets the rating to i; each star that becomes filled spins.
 */
class RotationRatingBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Star count, read once from the attributes; 5 when not given.
     */
    private val numStars: Int
    private val starWidth: Int
    private val starHeight: Int
    private val starPadding: Int
    private val drawableEmpty: Int
    private val drawableFilled: Int
    private val touchable: Boolean
    private val clearRatingEnabled: Boolean
    private val stars = ArrayList<ImageView>()
    private var currentRating = 0f
    private var onRatingChangeListener: ((RotationRatingBar, Float) -> Unit)? = null

    /**
     * Kept between 0 and the number of stars. Setting it redraws the stars and notifies the
     * listener, even when the value is unchanged.
     */
    var rating: Float
        get() = currentRating
        set(value) {
            val previous = currentRating
            // Out-of-range values are clamped: 7 with five stars becomes 5, and -1 becomes 0.
            currentRating = value.coerceIn(0f, numStars.toFloat())
            // The old value tells updateStars which stars newly fill, and only those spin.
            updateStars(previous)
            onRatingChangeListener?.invoke(this, currentRating)
        }

    init {
        orientation = HORIZONTAL
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.RatingBarAttributes)
        numStars = attributes.getInt(R.styleable.RatingBarAttributes_numStars, 5)
        val initialRating = attributes.getFloat(R.styleable.RatingBarAttributes_rating, 0f)
        starWidth = attributes.getDimensionPixelSize(R.styleable.RatingBarAttributes_starWidth, 0)
        starHeight = attributes.getDimensionPixelSize(R.styleable.RatingBarAttributes_starHeight, 0)
        starPadding = attributes.getDimensionPixelSize(R.styleable.RatingBarAttributes_starPadding, 0)
        drawableEmpty = attributes.getResourceId(R.styleable.RatingBarAttributes_drawableEmpty, R.drawable.empty)
        drawableFilled = attributes.getResourceId(R.styleable.RatingBarAttributes_drawableFilled, R.drawable.filled)
        touchable = attributes.getBoolean(R.styleable.RatingBarAttributes_touchable, true)
        clearRatingEnabled = attributes.getBoolean(R.styleable.RatingBarAttributes_clearRatingEnabled, true)
        // Recycled only after every attribute is read, because reads after recycle throw.
        attributes.recycle()

        // Stars count from 1, so a tap on star i sets the rating to i.
        for (i in 1..numStars) {
            val star = ImageView(context)
            // A size of 0 means the attribute was not given, so the star keeps its image's size.
            star.layoutParams = LayoutParams(
                if (starWidth > 0) starWidth else ViewGroup.LayoutParams.WRAP_CONTENT,
                if (starHeight > 0) starHeight else ViewGroup.LayoutParams.WRAP_CONTENT
            )
            star.setPadding(starPadding, starPadding, starPadding, starPadding)
            star.setImageResource(drawableEmpty)
            // Without touch the stars take no clicks, so only code can change the rating.
            if (touchable) {
                star.setOnClickListener {
                    // Tapping the current rating again clears it, when clearing is enabled.
                    rating = if (clearRatingEnabled && currentRating == i.toFloat()) 0f else i.toFloat()
                }
            }
            stars.add(star)
            addView(star)
        }
        // The initial rating is drawn without animation or listener call.
        currentRating = initialRating.coerceIn(0f, numStars.toFloat())
        for ((index, star) in stars.withIndex()) {
            // A star fills only once the rating reaches its whole position: 2.5 fills stars 1 and
            // 2, so there are no half stars.
            star.setImageResource(if (index + 1 <= currentRating) drawableFilled else drawableEmpty)
        }
    }

    private fun updateStars(previousRating: Float) {
        for ((index, star) in stars.withIndex()) {
            val position = index + 1
            if (position <= currentRating) {
                star.setImageResource(drawableFilled)
                // Going from 2 to 4 spins stars 3 and 4 only; lowering the rating spins none.
                if (position > previousRating) {
                    star.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotation))
                }
            } else {
                star.setImageResource(drawableEmpty)
            }
        }
    }

    fun setOnRatingChangeListener(listener: (RotationRatingBar, Float) -> Unit) {
        onRatingChangeListener = listener
    }
}
