/*
 * Forwards LiveData changes to AttendeeFragment: id 0 delivers the filtered attendee List, and any
 * other id delivers a Boolean for whether search is active.
 */
package net.evvotec.anymeeting.meeting.ui.features.attendeelist;

import androidx.lifecycle.Observer;

import java.util.List;

public final class AttendeeCountObserver implements Observer {

    public final int classId;
    public final AttendeeFragment fragment;

    public AttendeeCountObserver(AttendeeFragment attendeeFragment, int i) {
        this.classId = i;
        this.fragment = attendeeFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // The List is cast raw, so its element type is not checked here.
        switch (this.classId) {
            case 0:
                AttendeeFragment.onFilteredAttendeesChanged(this.fragment, (List) obj);
                return;
            default:
                AttendeeFragment.onSearchActiveChanged(this.fragment, (Boolean) obj);
                return;
        }
    }
}
