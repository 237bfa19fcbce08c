/*
 * Builds AnimatorSets that move a view's translationY and change its scale and alpha, with
 * distances taken from fractions of view.viewHeight(true). Every vertical move goes through
 * createTranslationYAnimator, which uses the view's current translationY for a null bound. Callers
 * start the returned sets; only createPopInAnimator changes the view while building.
 */
package app.meeting.effects

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import app.ui.helpers.viewHeight

object AnimatorFactory {
    fun createEnterAnimator(view: View, endY: Float): AnimatorSet {
        val halfHeight = view.viewHeight(true) / 2
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.7f, 1f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.7f, 1f)

        // The translation starts half a view height below the current translationY, e.g.
        // translationY 100 and height 80 give a start of 140.
        val startY = view.translationY + halfHeight
        // Only the translation gets 400 ms and this interpolator; the scale animators keep
        // ValueAnimator's default 300 ms.
        val yAnimator = createTranslationYAnimator(view, startY, endY).apply {
            duration = 400
            interpolator = AccelerateDecelerateInterpolator()
        }

        return AnimatorSet().apply {
            playTogether(scaleX, scaleY, yAnimator)
        }
    }

    fun createExitAnimator(view: View, startY: Float, endY: Float): AnimatorSet {
        val viewHeight = view.viewHeight(true)
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.7f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.7f)

        // The exit starts one full height above startY, e.g. startY 200 and height 80 give a start
        // of 120.
        val yAnimator = createTranslationYAnimator(view, startY - viewHeight, endY).apply {
            interpolator = AccelerateInterpolator()
        }

        // With a single value, alpha animates from the view's current alpha to 0.5.
        val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.5f)

        return AnimatorSet().apply {
            // The set's duration overrides each child's, so all four run for 400 ms.
            duration = 400
            playTogether(scaleX, scaleY, yAnimator, alphaAnimator)
        }
    }

    fun createBounceAnimator(view: View, startY: Float): AnimatorSet {
        val thirdHeight = view.viewHeight(true) / 3

        // Two reverse repeats give three passes, down, up, down, so it ends a third of a height
        // lower. For example, startY 0 and height 90 go 0, 30, 0, 30 over 1050 ms.
        val yAnimator = createTranslationYAnimator(view, startY, startY + thirdHeight).apply {
            repeatCount = 2
            duration = 350
            repeatMode = ObjectAnimator.REVERSE
        }
        return AnimatorSet().apply {
            play(yAnimator)
        }
    }

    fun createPopInAnimator(view: View): AnimatorSet {
        // Scale jumps to 0.7 at build time and the set does not animate it back.
        view.scaleX = 0.7f
        view.scaleY = 0.7f
        val halfHeight = view.viewHeight(true) / 2

        // For example, translationY 100 and height 80 move the view from 100 to 140.
        val endY = view.translationY + halfHeight
        // A null start falls back to view.translationY when the animator is created.
        val yAnimator = createTranslationYAnimator(view, null, endY).apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
        }

        return AnimatorSet().apply {
            play(yAnimator)
        }
    }

    fun createSlideAnimator(view: View, startY: Float): AnimatorSet {
        val viewHeight = view.viewHeight(true)
        val thirdHeight = viewHeight / 3

        // The view starts a third of a height below startY and ends a full height above it; startY
        // 0 and height 90 go from 30 to -90.
        val endY = startY - viewHeight
        val animator = createTranslationYAnimator(view, startY + thirdHeight, endY).apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
        }

        return AnimatorSet().apply {
            play(animator)
        }
    }

    /**
     * A null bound becomes the current view.translationY, read when the animator is built.
     */
    private fun createTranslationYAnimator(
        view: View,
        startY: Float?,
        endY: Float?,
    ): ObjectAnimator {
        return ObjectAnimator.ofFloat(
            view,
            "translationY",
            startY ?: view.translationY,
            endY ?: view.translationY,
        )
    }
}
