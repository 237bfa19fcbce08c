/*
 * One Observer class serves nine view-model Boolean streams, and kind 0 to 8 picks which one. Each
 * branch writes the value onto a view fetched through the target fragment's getCachedView.
 * onViewCreated creates one instance per stream, with the fragment as target and the view
 * lifecycle as owner. Kinds 0, 1, 2 and 8 invert the value before applying it. Kinds 3 and 5 also
 * close the fragment's current popup.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Objects;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.extensions.ViewExtensions;

public final class PagerMeetingFragment$ObserverDispatcher<T> implements Observer {
    /**
     * Only 0 to 8 are handled; the default branch throws on the first change.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void onChanged(Object o) {
        switch (kind) {
            case 0:
                {
                    Boolean enabled = (Boolean) o;
                    ImageView view = (ImageView) ((PagerMeetingFragment) target).getCachedView(R.id.toggleMicrophoneButton);
                    // The microphone button is selected when the microphone is off: enabled true
                    // gives selected false. The stream must not emit null, because the negation
                    // unboxes it.
                    view.setSelected(!enabled);
                    return;
                }
            case 1:
                {
                    Boolean enabled = (Boolean) o;
                    // Same inversion for the camera button; ClickDispatcher kind 0 reads this
                    // selected state back to decide whether a tap enables or disables video.
                    ImageView view = (LottieAnimationView) ((PagerMeetingFragment) target).getCachedView(R.id.toggleCameraButton);
                    view.setSelected(!enabled);
                    return;
                }
            case 2:
                {
                    // The camera button is disabled while the camera initialises. This stream
                    // arrives through LiveDataUtils.distinct in onViewCreated.
                    Boolean isInitialising = (Boolean) o;
                    LottieAnimationView view = (LottieAnimationView) ((PagerMeetingFragment) target).getCachedView(R.id.toggleCameraButton);
                    view.setEnabled(!isInitialising);
                    // While initialising, the Lottie view is given the dots_loader raw resource;
                    // afterwards it is set back to the on_off_camera_btn drawable.
                    if (isInitialising) {
                        view.o(R.raw.dots_loader);
                        view.m();
                    } else {
                        view.f();
                        view.setImageResource(R.drawable.on_off_camera_btn);
                    }
                    return;
                }
            case 3:
                {
                    // The buttons panel is shown or hidden with an animation sized by
                    // overlay_button_size.
                    Boolean isVisible = (Boolean) o;
                    FrameLayout layout = (FrameLayout) ((PagerMeetingFragment) target).getCachedView(R.id.buttonsPanel);
                    ViewExtensions.setVisibleAnimated(layout, isVisible, R.dimen.overlay_button_size);
                    // Hiding the panel also dismisses the current popup; showing it leaves the
                    // popup alone.
                    if (!isVisible) {
                        PopupWindow window = PagerMeetingFragment.getPopupWindow((PagerMeetingFragment) target);
                        if (window != null) {
                            window.dismiss();
                        }
                    }
                    return;
                }
            case 4:
                {
                    Boolean isVisible = (Boolean) o;
                    // The connecting-progress layout is visible exactly while the value is true.
                    LinearLayout layout = (LinearLayout) ((PagerMeetingFragment) target).getCachedView(R.id.connectingProgress);
                    ViewExtensions.setVisible(layout, isVisible);
                    return;
                }
            case 5:
                {
                    // Any change here, true or false, both sets the emoji button's enabled state
                    // and dismisses the current popup.
                    Boolean enabled = (Boolean) o;
                    ImageView view = (ImageView) ((PagerMeetingFragment) target).getCachedView(R.id.toggleEmojiButton);
                    view.setEnabled(enabled);
                    // The popup field may still hold a popup that is already closed; dismiss is
                    // then called on it again.
                    PopupWindow window = PagerMeetingFragment.getPopupWindow((PagerMeetingFragment) target);
                    if (window != null) {
                        window.dismiss();
                    }
                    return;
                }
            case 6:
                // Objects.equals against TRUE treats null as unlocked, unlike the other branches,
                // which unbox the value directly.
                if (Objects.equals((Boolean) o, Boolean.TRUE)) {
                    ((ImageView) ((PagerMeetingFragment) target).getCachedView(R.id.lock)).setImageResource(R.drawable.ic_lock);
                } else {
                    ((ImageView) ((PagerMeetingFragment) target).getCachedView(R.id.lock)).setImageResource(R.drawable.ic_unlock);
                }
                return;
            case 7:
                {
                    Boolean enabled = (Boolean) o;
                    ImageView view = (ImageView) ((PagerMeetingFragment) target).getCachedView(R.id.lock);
                    view.setEnabled(enabled);
                    return;
                }
            case 8:
                {
                    // Inverted like kinds 0 to 2: a locked value of true passes false to the
                    // pager.
                    Boolean locked = (Boolean) o;
                    ViewPager2 pager = (ViewPager2) ((PagerMeetingFragment) target).getCachedView(R.id.pager);
                    pager.p(!locked);
                    return;
                }
            // Reached only for a kind outside 0 to 8.
            default:
                throw null;
        }
    }

    public PagerMeetingFragment$ObserverDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
