/*
 * A click listener whose kind picks the action for the PagerMeetingFragment target: 0 for the
 * camera toggle, 1 for the emoji button, 2 for the more-options button, 3 for the debug-overlay
 * toggle, matching how onViewCreated attaches them. The popup branches first close any dialog or
 * popup through dismissAll. They then store the new popup in the fragment, so the back-press
 * callback and dismissDialogs can close it later.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;
import android.view.View;

import java.util.List;

import net.evvotec.anymeeting.ui.fragment.meeting.options.MoreOption;
import net.evvotec.anymeeting.ui.util.analytics.Analytics;
import net.evvotec.anymeeting.ui.widgets.BasePopup;
import net.evvotec.anymeeting.ui.widgets.EmojiPopup;
import net.evvotec.anymeeting.ui.widgets.MoreOptionsPopup;

public final class PagerMeetingFragment$ClickDispatcher implements View.OnClickListener {
    /**
     * Valid values are 0 to 3; any other value throws on the first click.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        throw null;
                    }
                    // Kind 3 only toggles a flag in the view model; the debug-info observer in the
                    // fragment redraws the overlay.
                    PagerMeetingFragment.getViewModel((PagerMeetingFragment) target).toggleDebugOverlay();
                    return;
                }
                Analytics.INSTANCE.logEvent("Mobile App - Meeting - Tap More Menu", null);
                // Kind 2 logs the analytics event before the context check, so a detached fragment
                // still logs the tap but shows no popup.
                Context context = ((PagerMeetingFragment) target).getContext();
                if (context != null) {
                    PagerMeetingFragment.dismissAll((PagerMeetingFragment) target);
                    PagerMeetingFragment fragment = (PagerMeetingFragment) target;
                    List<MoreOption> options = PagerMeetingFragment.getViewModel((PagerMeetingFragment) target).getMoreOptions();
                    PagerMeetingFragment listener = (PagerMeetingFragment) target;
                    // The fragment implements MoreOptionsAdapter.OnOptionSelectedListener, so a
                    // chosen option comes back through its onMoreOptionSelected.
                    BasePopup popup = new MoreOptionsPopup(context, options, listener);
                    popup.showAt(view);
                    // Stored only after showAt, replacing the previous popup reference the
                    // fragment held.
                    PagerMeetingFragment.setPopupWindow(fragment, popup);
                }
                return;
            }
            Context context = ((PagerMeetingFragment) target).getContext();
            if (context != null) {
                PagerMeetingFragment.dismissAll((PagerMeetingFragment) target);
                PagerMeetingFragment fragment = (PagerMeetingFragment) target;
                PagerMeetingFragment listener = (PagerMeetingFragment) target;
                // Kind 1 passes the fragment as an EmojiAdapter.OnEmojiSelectedListener, so a
                // picked emoji arrives in onEmojiSelected with the tapped view.
                BasePopup popup = new EmojiPopup(context, listener);
                popup.showAt(view);
                PagerMeetingFragment.setPopupWindow(fragment, popup);
            }
            return;
        }
        Analytics analytics = Analytics.INSTANCE;
        // The selected state is read as the requested video state. The camera observer sets
        // selected to the inverse of camera-enabled, so tapping while the camera is off (selected
        // true) logs "Enable Video" and calls setVideoEnabled(true).
        Analytics.track$default(analytics, view.isSelected() ? "Mobile App - Meeting - Enable Video" : "Mobile App - Meeting - Disable Video", false, null, 6);
        PagerMeetingFragment.getViewModel((PagerMeetingFragment) target).setVideoEnabled(view.isSelected());
    }

    public PagerMeetingFragment$ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
