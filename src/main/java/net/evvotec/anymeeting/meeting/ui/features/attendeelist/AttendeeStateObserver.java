/*
 * Forwards LiveData changes to AttendeeFragment: id 0 delivers a ResourceText title, and any other
 * id delivers a Boolean loading flag.
 */
package net.evvotec.anymeeting.meeting.ui.features.attendeelist;

import androidx.lifecycle.Observer;

import text.ResourceText;

public final class AttendeeStateObserver implements Observer {

    public final int classId;
    public final AttendeeFragment fragment;

    public AttendeeStateObserver(AttendeeFragment attendeeFragment, int i) {
        this.classId = i;
        this.fragment = attendeeFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // A value of the wrong type for the chosen id throws ClassCastException at the cast.
        switch (this.classId) {
            case 0:
                AttendeeFragment.onTitleChanged(this.fragment, (ResourceText) obj);
                return;
            default:
                AttendeeFragment.onLoadingChanged(this.fragment, (Boolean) obj);
                return;
        }
    }
}
