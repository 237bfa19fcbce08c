/*
 * Click listener that sends a tap and its view to one of two static PagerMeetingFragment handlers,
 * chosen by the stored selector.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager;

import android.view.View;

public final class PagerTertiaryClickListener implements View.OnClickListener {
    public final int selector;
    public final PagerMeetingFragment fragment;

    public PagerTertiaryClickListener(PagerMeetingFragment pagerMeetingFragment, int n) {
        this.selector = n;
        this.fragment = pagerMeetingFragment;
    }

    @Override
    public final void onClick(View view) {
        // Selector 0 goes to the notes-tab handler. Every other value goes to the tab bar back
        // handler.
        switch (this.selector) {
            case 0: {
                PagerMeetingFragment.onNotesTabClick((PagerMeetingFragment)this.fragment, view);
                return;
            }
        }
        PagerMeetingFragment.onTabbarBackClick((PagerMeetingFragment)this.fragment, view);
    }
}
