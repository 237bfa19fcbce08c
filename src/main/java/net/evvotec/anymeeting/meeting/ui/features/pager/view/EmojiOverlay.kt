/*
 * Plays floating emoji animations over this overlay. Each show call inflates one icon-and-text
 * view and places it either on a given screen rectangle or at a random spot below the bottom edge.
 * It then animates the view upward with a side-to-side sway until it is above the top.
 * buildEmojiAnimator makes the rise, sway and settle-to-normal-size set, and show adds a 1.3x
 * scale pop before it for rectangle starts. Each view removes itself through EndCallbackListener
 * when its animation ends, so several emojis can be on screen at once.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ui.helpers.viewHeight
import app.ui.helpers.viewWidth
import app.ui.helpers.inflateView
import net.serverdata.newmeeting.R
import kotlin.math.roundToInt

class EmojiOverlay(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Template copied for each added view, so every emoji is a wrap-content child at the top-left
     * before its translation is applied.
     */
    private val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    fun show(iconSource: Int, text: String?, sourceBounds: RectF?) {
        // offset changes the passed RectF itself, turning screen coordinates into this overlay's
        // coordinates; for an overlay at screen y 200, a rect with top 500 ends up with top 300.
        val containerBounds = sourceBounds?.apply {
            val location = IntArray(2)
            this@EmojiOverlay.getLocationOnScreen(location)
            offset(-location[0].toFloat(), -location[1].toFloat())
        }

        val contentView = inflateView(R.layout.emoji_content).apply {
            findViewById<ImageView?>(R.id.emojiIcon)?.setImageResource(iconSource)
            findViewById<TextView?>(R.id.emojiText)?.run {
                if (text.isNullOrBlank()) {
                    visibility = View.GONE
                } else {
                    this.text = text
                }
            }
            // Measured here because the new view has not been laid out, and the size reads below
            // and in buildEmojiAnimator need its dimensions.
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            if (containerBounds != null) {
                val emojiIcon = findViewById<View>(R.id.emojiIcon)
                // Scales the whole content so the icon covers the source rectangle; a 48px rect
                // over a 24px icon gives scale 2.
                scaleX = containerBounds.width() / emojiIcon.viewWidth(true)
                scaleY = containerBounds.height() / emojiIcon.viewHeight(true)
                translationX = containerBounds.left
                translationY = containerBounds.top
            } else {
                // Without a rectangle the emoji starts just below the bottom edge, with x between
                // 70% of the overlay width and that minus half the content width; for a 1000px
                // overlay and 100px content, x falls in 650..700.
                translationY = this@EmojiOverlay.viewHeight(true).toFloat()
                translationX = this@EmojiOverlay.viewWidth(true) * 0.7f -
                        viewWidth(true) * (Math.random().toFloat() / 2f)
            }
        }

        addView(contentView, LayoutParams(layoutParams))

        // Built before the pop animators, so its sway starts from the translationX set above.
        val endAnimator = buildEmojiAnimator(contentView)
        val emojiAnimator = if (containerBounds != null) {
            val scaleXAnimator = ObjectAnimator.ofFloat(contentView, "scaleX", 1.3f)
            val scaleYAnimator = ObjectAnimator.ofFloat(contentView, "scaleY", 1.3f)
            // Text is hidden during the pop; textFadeIn in the end animator brings it back to full
            // alpha.
            contentView.findViewById<View>(R.id.emojiText)!!.alpha = 0f
            val scaleAnimator = AnimatorSet().apply {
                duration = ANIMATION_FADE_IN_DURATION_MILLIS
                playTogether(scaleXAnimator, scaleYAnimator)
            }
            AnimatorSet().apply {
                playSequentially(scaleAnimator, endAnimator)
            }
        } else {
            endAnimator
        }

        emojiAnimator.addListener(EndCallbackListener { removeView(contentView) })
        emojiAnimator.start()
    }

    private fun buildEmojiAnimator(view: View): AnimatorSet {
        // Total rise time is random between 4000 and 5000 ms.
        val animationDuration = (Math.random() * ANIMATION_DURATION_EXTRA_MILLIS).toLong() + ANIMATION_DURATION_BASE_MILLIS
        val duration = view.viewWidth(true)
        // The value named duration is the content width and sets the sway distance: the view moves
        // one width right and back.
        val translateX = ObjectAnimator.ofFloat(view, "translationX", view.translationX, view.translationX + (duration))
            .apply {
                repeatCount = (Math.random() * ANIMATION_SWAY_REPEAT_COUNT_EXTRA).roundToInt() + ANIMATION_SWAY_REPEAT_COUNT
                // Each sway leg gets an equal share so all legs fit the rise: with 4500 ms and
                // repeatCount 2, there are three legs of 1500 ms. repeatCount is between 2 and 5.
                this.duration = animationDuration / (repeatCount + 1)
                repeatMode = ValueAnimator.REVERSE
            }

        // A single-value animator starts from the property's value at start time, which is after
        // any pop. The rise ends one content height above the top, fully out of view.
        val translateY = ObjectAnimator.ofFloat(view, "translationY", -view.viewHeight(true).toFloat())
            .apply { this.duration = animationDuration }

        // These return a popped or rectangle-scaled emoji to normal size; for a bottom start they
        // stay at 1.
        val scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 1f)
            .apply { this.duration = ANIMATION_FADE_IN_DURATION_MILLIS }
        val scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 1f)
            .apply { this.duration = ANIMATION_FADE_IN_DURATION_MILLIS }
        val textFadeIn = ObjectAnimator.ofFloat(view.findViewById<View>(R.id.emojiText), "alpha", 1f)
            .apply { this.duration = ANIMATION_FADE_IN_DURATION_MILLIS }

        return AnimatorSet().apply {
            playTogether(translateY, translateX, scaleUpX, scaleUpY, textFadeIn)
        }
    }

    companion object {
        private const val ANIMATION_DURATION_BASE_MILLIS = 4000L
        private const val ANIMATION_DURATION_EXTRA_MILLIS = 1000L
        private const val ANIMATION_FADE_IN_DURATION_MILLIS = 250L
        private const val ANIMATION_SWAY_REPEAT_COUNT = 2
        private const val ANIMATION_SWAY_REPEAT_COUNT_EXTRA = 3
    }
}
