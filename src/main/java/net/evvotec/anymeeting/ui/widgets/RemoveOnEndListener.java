/*
 * Animator listener that runs a given Kotlin callback when the animation ends and ignores start,
 * repeat and cancel events.
 */
package net.evvotec.anymeeting.ui.widgets;

import android.animation.Animator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RemoveOnEndListener implements Animator.AnimatorListener {

    final Function0<Unit> action;

    public RemoveOnEndListener(Function0<Unit> action) {
        this.action = action;
    }

    /**
     * EmojiOverlay passes an action here that removes the finished emoji view.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        this.action.invoke();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
