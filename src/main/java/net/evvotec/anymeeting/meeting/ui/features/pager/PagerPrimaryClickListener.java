/*
 * Click listener that sends a tap to one of two static PagerMeetingFragment handlers, passing the
 * clicked view. The selector stored at construction picks the handler.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager;

import android.view.View;

public final class PagerPrimaryClickListener implements View.OnClickListener {
    public final int selector;
    public final PagerMeetingFragment fragment;

    public PagerPrimaryClickListener(PagerMeetingFragment pagerMeetingFragment, int n) {
        this.selector = n;
        this.fragment = pagerMeetingFragment;
    }

    @Override
    public final void onClick(View view) {
        // Only selector 0 opens the attendees-tab handler. Every other value hides the keyboard
        // for the tap.
        switch (this.selector) {
            case 0: {
                PagerMeetingFragment.onAttendeesTabClick((PagerMeetingFragment)this.fragment, view);
                return;
            }
        }
        PagerMeetingFragment.hideKeyboardOnTap((PagerMeetingFragment)this.fragment, view);
    }
}
