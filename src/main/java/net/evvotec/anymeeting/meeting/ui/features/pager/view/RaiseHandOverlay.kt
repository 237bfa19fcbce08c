/*
 * Plays short raise-hand popups over the screen, each as its own inflated view that is added, run
 * through an AnimatorSet and removed when the set ends. With an anchor rectangle the popup starts
 * scaled onto that rectangle. Without one it starts below the bottom edge, shifted sideways by the
 * number of popups still running, so concurrent ones are spread out.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.flow.dpToPx
import app.flow.getDimensionPixelSize2
import app.meeting.effects.AnimatorFactory
import net.serverdata.newmeeting.R
import app.ui.helpers.inflateView
import app.flow.isLandscape
import app.ui.helpers.viewHeight
import app.ui.helpers.viewWidth

class RaiseHandOverlay(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val childLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /**
     * Both values are computed on first use and then kept, so a later size change of the overlay
     * does not update them.
     */
    private val thirdWidth: Float by lazy { viewHeight(true) / 3f }
    private val halfWidth: Float by lazy { viewHeight(true) / 2f }

    /**
     * Raised after each start and lowered in onAnimationEnd; it is used only for the sideways
     * stagger.
     */
    private var activeAnimationCount = 0

    fun showRaiseHandPopup(text: String?, anchor: RectF?, onEnd: (() -> Unit)?) {
        // The anchor arrives in screen coordinates and is moved in place into this view's
        // coordinates, so the caller's RectF is changed. For example, an overlay at screen y 200
        // and an anchor top of 500 give a local top of 300.
        val actualAnchor = anchor?.let {
            val xy = intArrayOf(0, 0)
            getLocationOnScreen(xy)
            anchor.offset(-xy[0].toFloat(), -xy[1].toFloat())
            anchor
        }

        val animatedView = inflateView(R.layout.raise_hand_content)

        val raiseHandText = animatedView.findViewById<TextView>(R.id.raiseHandText)
        raiseHandText?.let {
            if (text == null || text.isBlank()) {
                raiseHandText.visibility = View.GONE
            } else {
                raiseHandText.text = text
            }
        }

        // Measures the popup with UNSPECIFIED specs (a 0 spec) before it is attached and laid out.
        animatedView.measure(0, 0)

        actualAnchor?.let {
            val icon = animatedView.findViewById<View>(R.id.raiseHandIcon)
            // Scales the whole popup so its icon matches the anchor: a 48 px anchor over a 96 px
            // icon gives 0.5.
            animatedView.scaleX = actualAnchor.width() / icon.viewWidth(true)
            animatedView.scaleY = actualAnchor.height() / icon.viewHeight(true)
            animatedView.translationX = actualAnchor.left
            animatedView.translationY = actualAnchor.top
        } ?: run {
            animatedView.translationY = viewHeight(true)

            if (context.isLandscape) {
                val margin = context.getDimensionPixelSize2(R.dimen.emoji_popup_landscape_margin)
                // Each running popup adds 30 dp, so with two active the new one starts 60 dp
                // further right.
                animatedView.translationX = context.dpToPx(30) * activeAnimationCount + (animatedView.viewWidth(true) + margin)
            } else {
                val margin = context.getDimensionPixelSize2(R.dimen.raise_hand_icon_margin_portrait)
                // In portrait the popup is centred within the first quarter of the overlay width,
                // with the margin added.
                animatedView.translationX = context.dpToPx(30) * activeAnimationCount + ((viewWidth(true) / 4 - animatedView.viewWidth(true)) / 2 + margin)
            }
        }

        addView(animatedView, LayoutParams(childLayoutParams))

        val animator = AnimatorSet()
        if (actualAnchor != null) {
            animator.playSequentially(
                AnimatorFactory.createPopInAnimator(animatedView),
                AnimatorFactory.createEnterAnimator(animatedView, thirdWidth),
                AnimatorFactory.createBounceAnimator(animatedView, thirdWidth),
                AnimatorFactory.createSlideAnimator(animatedView, thirdWidth),
                AnimatorFactory.createExitAnimator(animatedView, thirdWidth, viewHeight(true))
            )
        } else {
            // A value between halfWidth and halfWidth plus half the popup height, drawn anew for
            // each popup and shared by every step of its set.
            val randomRange = (Math.random() * animatedView.viewHeight(true) / 2) + halfWidth
            animator.playSequentially(
                AnimatorFactory.createEnterAnimator(animatedView, randomRange.toFloat()),
                AnimatorFactory.createBounceAnimator(animatedView, randomRange.toFloat()),
                AnimatorFactory.createSlideAnimator(animatedView, randomRange.toFloat()),
                AnimatorFactory.createExitAnimator(animatedView, randomRange.toFloat(), viewHeight(true))
            )
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}

            // AnimatorSet also calls this after a cancel, so in that case the view is still
            // removed and the count lowered.
            override fun onAnimationEnd(animation: Animator) {
                removeView(animatedView)
                activeAnimationCount--
                onEnd?.invoke()
            }

            override fun onAnimationStart(animation: Animator) {}
        })

        animator.start()

        activeAnimationCount++
    }
}
