/*
 * Routes a LiveData change to one of two static PagerMeetingFragment handlers. Each handler
 * receives the fragment, the PagerMeetingViewModel stored at construction, and the new value.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager;

import androidx.lifecycle.Observer;

import app.ui.model.DebugOverlayData;

public final class PagerRowObserver implements Observer {
    public final int selector;
    public final PagerMeetingFragment fragment;
    public final PagerMeetingViewModel row;

    public PagerRowObserver(PagerMeetingFragment pagerMeetingFragment, PagerMeetingViewModel pagerMeetingViewModel, int n) {
        this.selector = n;
        this.fragment = pagerMeetingFragment;
        this.row = pagerMeetingViewModel;
    }

    @Override
    public final void onChanged(Object object) {
        // Selector 0 needs DebugOverlayData. Any other value goes to the mute-indicator handler
        // and must be a Boolean.
        switch (this.selector) {
            case 0: {
                PagerMeetingFragment.onDebugOverlayChanged((PagerMeetingFragment)this.fragment, (PagerMeetingViewModel)this.row, (DebugOverlayData)object);
                return;
            }
        }
        PagerMeetingFragment.onMuteIndicatorVisibilityChanged((PagerMeetingFragment)this.fragment, (PagerMeetingViewModel)this.row, (Boolean)object);
    }
}
