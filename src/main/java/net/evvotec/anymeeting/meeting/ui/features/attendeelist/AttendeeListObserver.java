/*
 * Forwards attendee list changes to AttendeeFragment, id 0 for current attendees and any other id
 * for pending ones, both as raw Lists.
 */
package net.evvotec.anymeeting.meeting.ui.features.attendeelist;

import androidx.lifecycle.Observer;

import java.util.List;

public final class AttendeeListObserver implements Observer {

    public final int classId;
    public final AttendeeFragment fragment;

    public AttendeeListObserver(AttendeeFragment attendeeFragment, int i) {
        this.classId = i;
        this.fragment = attendeeFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Both branches cast to List, so the id alone decides which list the value updates, and no
        // cast error flags a mismatch.
        switch (this.classId) {
            case 0:
                AttendeeFragment.onAttendeesChanged(this.fragment, (List) obj);
                return;
            default:
                AttendeeFragment.onPendingAttendeesChanged(this.fragment, (List) obj);
                return;
        }
    }
}
