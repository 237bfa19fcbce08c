package net.evvotec.anymeeting.meeting.ui.features.notes;

import androidx.lifecycle.Observer;

import notes.NotesRecipient;

/**
 * Shared observer for the visibility and recipient sources of the notes fragment.
 */
public final class MeetingNotesObserver implements Observer {
    public final int selector;
    public final MeetingNotesFragment fragment;

    public MeetingNotesObserver(MeetingNotesFragment meetingNotesFragment, int n) {
        this.selector = n;
        this.fragment = meetingNotesFragment;
    }

    @Override
    public final void onChanged(Object object) {
        // Any selector other than 0 expects a NotesRecipient.
        switch (this.selector) {
            case 0: {
                MeetingNotesFragment.observeVisibility((MeetingNotesFragment)this.fragment, (Boolean)object);
                return;
            }
        }
        MeetingNotesFragment.observeRecipient((MeetingNotesFragment)this.fragment, (NotesRecipient)object);
    }
}
