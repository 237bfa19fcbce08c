/*
 * View extension helpers for fading, sliding and tinting. Fades and slide-visibility changes run
 * on the view's ViewPropertyAnimator, and setAnimationListener adapts its listener to one callback
 * flagging end or cancel. Slides read the system short animation time and cache it in a file-level
 * value. Tint helpers blend two colors by a fraction through Helpers.argbEvaluator.
 */
package app.ui.helpers

import android.animation.Animator
import android.content.res.ColorStateList
import android.content.res.Resources
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.ImageView

fun View.fadeIn(
    duration: Long = 0,
    delay: Long = 0
): ViewPropertyAnimator {
    // Starting from transparent and visible makes the fade run from nothing; the empty listener
    // replaces any callback a previous fadeOut left on the view's shared animator.
    alpha = 0f
    visibility = View.VISIBLE
    return animate()
        .alpha(1f)
        .setAnimationListener { }
        .apply {
            // A zero duration or delay leaves the animator's current setting in place.
            if (duration > 0) {
                setDuration(duration)
            }
            if (delay > 0) {
                startDelay = delay
            }
            start()
        }
}

fun View.fadeOut(
    duration: Long = 0,
    callback: ((isEnd: Boolean) -> Unit)? = null
): ViewPropertyAnimator {
    alpha = 1f
    return animate()
        .alpha(0f)
        .setAnimationListener { end ->
            callback?.invoke(end)
        }
        .apply {
            if (duration > 0) {
                setDuration(duration)
            }
            start()
        }
}

/**
 * Jumps the view up by offset, then slides to targetOffset over the short animation time; offset
 * 50 and target 0 runs from -50 to 0, calling the listener at the end.
 */
fun animateTranslationY(
    view: View,
    offset: Float,
    targetOffset: Float,
    onUpdateListener: (() -> Unit)?
) {
    with(view) {
        translationY = -offset
        animate()
            .translationY(targetOffset)
            .setDuration(getShortAnimTime(view.resources))
            .withEndAction(onUpdateListener?.let { listener -> Runnable { listener() } })
            .start()
    }
}

private fun View.animateVisibility(show: Boolean, hideFromTop: Boolean, defaultHeight: Int?) {
    val alpha = if (show) 1f else 0f
    val translationY = if (show) 0f else (if (hideFromTop) -getViewHeight(defaultHeight) else getViewHeight(defaultHeight))
    val visible = visibility == View.VISIBLE

    // Already in the requested state: any running animation is cancelled and alpha and translation
    // are set at once, and a cancelled run does not fire its GONE end action.
    if (visible == show) {
        with(animate()) {
            cancel()
            this@animateVisibility.alpha = alpha
            this@animateVisibility.translationY = translationY
        }
        return
    }
    // The view is made visible at start so a hiding slide can be seen, and is set GONE only after
    // the slide finishes.
    animate()
        .alpha(alpha)
        .translationY(translationY)
        .setDuration(getShortAnimTime(resources))
        .withStartAction { visibility = View.VISIBLE }
        .withEndAction { if (!show) visibility = View.GONE }
        .start()
}

private var cachedShortAnimTime = 0L

private fun getShortAnimTime(resources: Resources?): Long {
    // A zero result, such as from null resources, is not cached, so the next call tries again.
    if (cachedShortAnimTime <= 0) {
        cachedShortAnimTime = resources
            ?.getInteger(android.R.integer.config_shortAnimTime)?.toLong()
            ?: 0L
    }
    return cachedShortAnimTime
}

/**
 * Uses the measured height, or the given dimension when the view is not yet measured; show and
 * hide pass null, so an unmeasured view slides by 0.
 */
private fun View.getViewHeight(defaultHeightDimen: Int?): Float =
    when {
        measuredHeight <= 0 && defaultHeightDimen != null ->
            resources.getDimensionPixelSize(defaultHeightDimen).toFloat()
        else ->
            measuredHeight.toFloat()
    }

fun View.tintBackgroundByFraction(fraction: Float, startColor: Int, endColor: Int) {
    val fractionColor = when {
        fraction <= 0f -> ColorStateList.valueOf(startColor)
        fraction >= 1f -> ColorStateList.valueOf(endColor)
        else -> ColorStateList.valueOf(Helpers.argbEvaluator.evaluate(fraction, startColor, endColor))
    }
    backgroundTintList = fractionColor
}

/**
 * Outside 0..1 the whole state list is kept; in between, each list's color for the current
 * drawable state is blended into one flat color.
 */
fun ImageView.tintImageByFraction(fraction: Float, start: ColorStateList, end: ColorStateList) {
    val fractionColor = if (fraction <= 0f)
        start
    else if (fraction >= 1f)
        end
    else {
        val endTint = end.getColorForState(drawableState, end.defaultColor)
        val startTint = start.getColorForState(drawableState, start.defaultColor)
        val fractionTint = Helpers.argbEvaluator.evaluate(fraction, startTint, endTint)
        ColorStateList.valueOf(fractionTint)
    }
    imageTintList = fractionColor
}

fun View.show(visible: Boolean) {
    animateVisibility(visible, false, null)
}

/**
 * Unlike tintBackgroundByFraction, this does not clamp the fraction before blending.
 */
fun View.setBackgroundColorByFraction(fraction: Float, startColor: Int, endColor: Int) {
    val fractionColor = Helpers.argbEvaluator.evaluate(fraction, startColor, endColor)
    setBackgroundColor(fractionColor)
}

/**
 * Same as show but hides by sliding upward; the parameter still means show when true.
 */
fun View.hide(visible: Boolean) {
    animateVisibility(visible, true, null)
}

/**
 * Android's Animator also calls onAnimationEnd after onAnimationCancel, so a cancelled run can
 * invoke the callback with false and then true.
 */
fun ViewPropertyAnimator.setAnimationListener(callback: (isEnd: Boolean) -> Unit): ViewPropertyAnimator {
    return setListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) = Unit
        override fun onAnimationCancel(animation: Animator) = callback(false)
        override fun onAnimationEnd(animation: Animator) = callback(true)
        override fun onAnimationRepeat(animation: Animator) = Unit
    })
}
