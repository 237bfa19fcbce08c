/*
 * Shows short-lived emoji bubbles that float over the screen. show() inflates an emoji view and
 * places it in one of two ways: over a given screen rect, scaled so its icon matches the rect, or
 * near the bottom right of the overlay. It then adds the view and starts an animation built by
 * createAnimatorSet, preceded by a short pop-up scale when a rect is given. Each bubble removes
 * itself through RemoveOnEndListener once its animation ends, so finished views do not pile up in
 * the overlay.
 */
package net.evvotec.anymeeting.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils;

import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

public final class EmojiOverlay extends FrameLayout {

    /**
     * Template copied for every added emoji view, so each child gets its own params object; both
     * dimensions wrap content.
     */
    private final FrameLayout.LayoutParams layoutParams;

    public EmojiOverlay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    // Floats the view upwards while swaying it sideways, settling its scale and label alpha.
    private final AnimatorSet createAnimatorSet(View view) {
        // Total float time in milliseconds, from 4000 up to just under 5000; the sideways sway is
        // split so that it fills the same span.
        final long TIME = ((long) (Math.random() * 1000)) + 4000;

        float viewWidth = getViewWidth(view);

        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX",
                view.getTranslationX(), view.getTranslationX() + viewWidth);
        // Gives 2 to 5 repeats (roundToInt of 0..3, plus 2). Dividing TIME by REPEAT_COUNT + 1
        // makes all sway passes together last TIME: for example, TIME 4500 with 3 repeats gives
        // four passes of 1125 ms.
        final int REPEAT_COUNT = MathKt.roundToInt(Math.random() * 3) + 2;
        translationX.setRepeatCount(REPEAT_COUNT);
        translationX.setDuration(TIME / (REPEAT_COUNT + 1));
        // REVERSE makes each repeat swing back, so the view sways between its starting x and one
        // view width to the right.
        translationX.setRepeatMode(ObjectAnimator.REVERSE);

        // Only an end value is given, so the float starts from the current translationY and ends
        // one view height above the overlay's top edge.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY",
                -getViewHeight(view));
        translationY.setDuration(TIME);
        // Brings any scale set in show() (the rect fit or the 1.3 pop) back to 1 over 250 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f);
        scaleX.setDuration(250L);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f);
        scaleY.setDuration(250L);
        // Fades the label in; this matters for rect-based emojis, whose label alpha show() sets to
        // 0.
        ObjectAnimator fadeFront = ObjectAnimator.ofFloat(view.findViewById(R.id.emojiText),
                "alpha", 1f);
        fadeFront.setDuration(250L);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translationY, translationX, scaleX, scaleY, fadeFront);
        return set;
    }

    /**
     * Reads the measured size, so the view must have been measured first; show() calls measure(0,
     * 0) before any of these reads.
     */
    private final float getViewHeight(View view) {
        return view.getMeasuredHeight();
    }

    private final float getViewWidth(View view) {
        return view.getMeasuredWidth();
    }

    public final void show(@DrawableRes int emojiRes, @Nullable String message,
            @Nullable RectF emojiPosition) {
        RectF position = emojiPosition;
        if (position != null) {
            // Convert the screen rect into this overlay's coordinates
            int[] overlayPosition = new int[2];
            EmojiOverlay overlay = this;
            overlay.getLocationOnScreen(overlayPosition);
            // offset shifts the caller's rect in place, so the RectF the caller passed ends up in
            // overlay coordinates.
            position.offset(-overlayPosition[0], -overlayPosition[1]);
        }

        final View emojiView = ViewUtils.inflateLayout(this, R.layout.emoji_content, false);

        ImageView icon = emojiView.findViewById(R.id.emojiIcon);
        if (icon != null) {
            icon.setImageResource(emojiRes);
        }

        TextView text = emojiView.findViewById(R.id.emojiText);
        if (text != null) {
            // A null or blank message hides the label with GONE, so it takes no space when the
            // view is measured.
            boolean empty = (message == null || StringsKt.isBlank(message));
            if (empty) {
                text.setVisibility(View.GONE);
            } else {
                text.setText(message);
            }
        }

        // Zero specs mean UNSPECIFIED, so the view measures at its natural wrapped size. The
        // measured sizes read below and in createAnimatorSet depend on this call.
        emojiView.measure(0, 0);

        if (position != null) {
            View childImage = emojiView.findViewById(R.id.emojiIcon);

            float width = position.width();
            // Scales the whole view so the icon covers the rect. For example, a rect 48 px wide
            // and an icon measured at 96 px give scaleX 0.5.
            emojiView.setScaleX(width / getViewWidth(childImage));
            emojiView.setScaleY(position.height() / getViewHeight(childImage));
            emojiView.setTranslationX(position.left);
            emojiView.setTranslationY(position.top);
        } else {
            // Without a rect, the emoji starts at the overlay's bottom edge. Its x lies between
            // 0.7 of the overlay width minus half the emoji width and 0.7 of the overlay width:
            // for example, 650 to 700 for a 1000 px overlay and a 100 px emoji.
            emojiView.setTranslationY(getViewHeight(this));
            emojiView.setTranslationX(
                    getViewWidth(this) * 0.7f - (float) Math.random() / 2f * getViewWidth(emojiView));
        }

        addView(emojiView, new FrameLayout.LayoutParams(layoutParams));

        class RemoveViewAction extends Lambda<Unit> implements Function0<Unit> {

            RemoveViewAction() {
                super(0);
            }

            @Override
            public Unit invoke() {
                EmojiOverlay.this.removeView(emojiView);
                return Unit.INSTANCE;
            }
        }

        RemoveViewAction action = new RemoveViewAction();
        Animator animator;
        // Same test as the earlier position check, so the pop-up and the hidden label apply only
        // to rect-based emojis.
        if (emojiPosition != null) {
            AnimatorSet set = new AnimatorSet();

            // Pop the emoji up from its source rect before it starts floating
            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(emojiView, "scaleX", 1.3f);
            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(emojiView, "scaleY", 1.3f);

            // The label starts invisible so that the fade in createAnimatorSet brings it in.
            emojiView.findViewById(R.id.emojiText).setAlpha(0f);

            AnimatorSet initialScaleAnimator = new AnimatorSet();
            initialScaleAnimator.setDuration(250L);
            initialScaleAnimator.playTogether(scaleUpX, scaleUpY);

            // Pops to 1.3 over 250 ms first, then floats; the float's scale animators shrink the
            // view back to 1.
            set.playSequentially(initialScaleAnimator, createAnimatorSet(emojiView));
            animator = set;
        } else {
            animator = createAnimatorSet(emojiView);
        }

        // RemoveViewAction detaches this emoji view once the whole animation, pop included, has
        // ended.
        animator.addListener(new RemoveOnEndListener(action));
        animator.start();
    }
}
