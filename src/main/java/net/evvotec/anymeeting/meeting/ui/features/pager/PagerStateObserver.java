/*
 * Routes a LiveData change to one of seven static PagerMeetingFragment handlers, chosen by the
 * selector given at construction. The handlers cover the meeting notification, recording warning,
 * attendee and settings tab state, full-screen requests, paging indicator visibility and disabling
 * the pager. Each instance serves one stream, and the stream's value type must match what the
 * chosen case casts to.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager;

import androidx.lifecycle.Observer;

import app.meeting.notification.MeetingNotification;

import app.ui.model.MeetingTabState;

public final class PagerStateObserver implements Observer {
    public final int selector;
    public final PagerMeetingFragment fragment;

    public PagerStateObserver(PagerMeetingFragment pagerMeetingFragment, int n) {
        this.selector = n;
        this.fragment = pagerMeetingFragment;
    }

    @Override
    public final void onChanged(Object object) {
        // Selector 0 takes a MeetingNotification, and 2 and 3 take a MeetingTabState. Selectors 1,
        // 4 and 5, and the fallback for any value outside 0 to 5, take a Boolean.
        switch (this.selector) {
            case 0: {
                PagerMeetingFragment.onNotificationChanged((PagerMeetingFragment)this.fragment, (MeetingNotification)object);
                return;
            }
            case 1: {
                PagerMeetingFragment.onRecordingWarningChanged((PagerMeetingFragment)this.fragment, (Boolean)object);
                return;
            }
            case 2: {
                PagerMeetingFragment.onAttendeesTabStateChanged((PagerMeetingFragment)this.fragment, (MeetingTabState)object);
                return;
            }
            case 3: {
                PagerMeetingFragment.onSettingsTabStateChanged((PagerMeetingFragment)this.fragment, (MeetingTabState)object);
                return;
            }
            case 4: {
                PagerMeetingFragment.onFullScreenRequested((PagerMeetingFragment)this.fragment, (Boolean)object);
                return;
            }
            case 5: {
                PagerMeetingFragment.onPagingIndicatorVisibilityChanged((PagerMeetingFragment)this.fragment, (Boolean)object);
                return;
            }
        }
        PagerMeetingFragment.onPagerDisabledChanged((PagerMeetingFragment)this.fragment, (Boolean)object);
    }
}
