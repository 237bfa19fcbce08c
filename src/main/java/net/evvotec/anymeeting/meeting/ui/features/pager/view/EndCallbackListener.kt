/*
 * Adapts Animator.AnimatorListener to one end callback; Android also calls onAnimationEnd after a
 * cancel, so the callback runs then too.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.view

import android.animation.Animator

class EndCallbackListener(private val callback: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        callback()
    }

    override fun onAnimationRepeat(animator: Animator) {}

    override fun onAnimationStart(animator: Animator) {}
}
