package app.e2ee.host

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.view.View

/** Applies each animated value as the view's height and calls [onComplete] once [targetHeight] is reached. */
class HeightAnimatorListener(
    val view: View,
    val targetHeight: Int,
    val onComplete: (() -> Unit)?
) :
    AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Only valid for animators built with ValueAnimator.ofInt; a float animator would fail
        // this cast.
        val height = animation.animatedValue as Int
        val layoutParams = view.layoutParams
        layoutParams.height = height
        // Reassigning layoutParams is what makes the view request a new layout; changing the
        // height field alone does not.
        view.layoutParams = layoutParams

        if (height == targetHeight && onComplete != null) {
            // The callback fires on every update whose value equals the target, so a repeated
            // final frame would call it more than once.
            onComplete.invoke()
        }
    }
}
