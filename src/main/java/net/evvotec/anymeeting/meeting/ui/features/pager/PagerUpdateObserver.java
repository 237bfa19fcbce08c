/*
 * Routes a LiveData change to one of eight static PagerMeetingFragment handlers, chosen by the
 * selector given at construction. The values range from the current VideoMode layout, several
 * visibility and full-screen flags, and tab state, to the list of pager items. Because the value
 * is cast per case, a selector paired with a stream of another type throws ClassCastException on
 * the first change.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager;

import net.evvotec.anymeeting.janus.data.model.pager.VideoMode;

import androidx.lifecycle.Observer;

import app.livedata3.Event;

import app.ui.model.MeetingTabState;

import java.util.List;

public final class PagerUpdateObserver implements Observer {
    public final int selector;
    public final PagerMeetingFragment fragment;

    public PagerUpdateObserver(PagerMeetingFragment pagerMeetingFragment, int n) {
        this.selector = n;
        this.fragment = pagerMeetingFragment;
    }

    @Override
    public final void onChanged(Object object) {
        // Selector 0 takes a VideoMode, 2 an Event, 4 a MeetingTabState, and 1, 3, 5 and 6 a
        // Boolean. Any value outside 0 to 6, such as 7, falls through to the pager-items handler,
        // which casts to List.
        switch (this.selector) {
            case 0: {
                PagerMeetingFragment.onCurrentLayoutChanged((PagerMeetingFragment)this.fragment, (VideoMode)object);
                return;
            }
            case 1: {
                PagerMeetingFragment.onFragmentVisibilityChanged((PagerMeetingFragment)this.fragment, (Boolean)object);
                return;
            }
            case 2: {
                PagerMeetingFragment.onMeetingEndingChanged((PagerMeetingFragment)this.fragment, (Event)object);
                return;
            }
            case 3: {
                PagerMeetingFragment.onPopupDismissRequested((PagerMeetingFragment)this.fragment, (Boolean)object);
                return;
            }
            case 4: {
                PagerMeetingFragment.onChatTabStateChanged((PagerMeetingFragment)this.fragment, (MeetingTabState)object);
                return;
            }
            case 5: {
                PagerMeetingFragment.onTabletFullScreenChanged((PagerMeetingFragment)this.fragment, (Boolean)object);
                return;
            }
            case 6: {
                PagerMeetingFragment.onSecondaryViewVisibilityChanged((PagerMeetingFragment)this.fragment, (Boolean)object);
                return;
            }
        }
        PagerMeetingFragment.onPagerItemsUpdated((PagerMeetingFragment)this.fragment, (List)object);
    }
}
