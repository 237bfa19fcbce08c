/*
 * Handles the end of an InkOverlay fade: on a normal end it clears the strokes, and on end or
 * cancel it restores full alpha. Android calls onAnimationEnd after onAnimationCancel, so the
 * cancelled flag, reset on each start, keeps a cancelled fade from clearing strokes.
 */
package drawing2

import android.animation.Animator

class ClearAnimatorListener(private val owner: InkOverlay,
                            private val onEnd: () -> Unit ) : Animator.AnimatorListener {

    private var cancelled = false

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        if (!cancelled) owner.clearStrokes()
        InkOverlay.resetAlpha(owner)
        onEnd()
    }

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
        InkOverlay.resetAlpha(owner)
    }

    override fun onAnimationStart(animation: Animator) {
        cancelled = false
    }
}
