/*
 * Routes a LiveData change to one of six static PagerMeetingFragment handlers, chosen by the
 * selector stored at construction. The handlers cover page and incoming-video counts, connection
 * quality, paging, the adapter flag and bottom-panel visibility.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager;

import androidx.lifecycle.Observer;

public final class PagerMultiObserver implements Observer {
    public final int selector;
    public final PagerMeetingFragment fragment;

    public PagerMultiObserver(PagerMeetingFragment pagerMeetingFragment, int n) {
        this.selector = n;
        this.fragment = pagerMeetingFragment;
    }

    @Override
    public final void onChanged(Object object) {
        // Selectors 0 and 3 carry Integer counts, and 1, 2 and 4 carry Booleans. Any value outside
        // 0 to 4, such as 5, reaches the bottom-panel handler, which also takes a Boolean.
        switch (this.selector) {
            case 0: {
                PagerMeetingFragment.onPageCountChanged((PagerMeetingFragment)this.fragment, (Integer)object);
                return;
            }
            case 1: {
                PagerMeetingFragment.onPoorConnectionChanged((PagerMeetingFragment)this.fragment, (Boolean)object);
                return;
            }
            case 2: {
                PagerMeetingFragment.onPagingEnabledChanged((PagerMeetingFragment)this.fragment, (Boolean)object);
                return;
            }
            case 3: {
                PagerMeetingFragment.onIncomingVideoCountChanged((PagerMeetingFragment)this.fragment, (Integer)object);
                return;
            }
            case 4: {
                PagerMeetingFragment.onPagerAdapterFlagChanged((PagerMeetingFragment)this.fragment, (Boolean)object);
                return;
            }
        }
        PagerMeetingFragment.onBottomPanelVisibilityChanged((PagerMeetingFragment)this.fragment, (Boolean)object);
    }
}
