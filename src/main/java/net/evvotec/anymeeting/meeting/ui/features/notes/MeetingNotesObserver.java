/*
 * Applies LiveData changes to MeetingNotesFragment. Selector 0 toggles the progress view through
 * the fragment's binding, and any other selector sets the subtitle from the chosen notes
 * recipient.
 */
package net.evvotec.anymeeting.meeting.ui.features.notes;

import android.view.View;

import androidx.lifecycle.Observer;

import app.databinding.MeetingNotesBinding;
import net.serverdata.newmeeting.R;
import notes.NotesRecipient;

public final class MeetingNotesObserver implements Observer {
    public final int selector;
    public final MeetingNotesFragment fragment;

    public MeetingNotesObserver(MeetingNotesFragment meetingNotesFragment, int n) {
        this.selector = n;
        this.fragment = meetingNotesFragment;
    }

    @Override
    public final void onChanged(Object object) {
        switch (this.selector) {
            case 0: {
                MeetingNotesBinding binding = this.fragment.getBinding();
                // A null binding skips the update. The value must be a non-null Boolean: true
                // shows the progress view, and false uses GONE so it also takes no layout space.
                if (binding != null) binding.progress.setVisibility((Boolean)object ? View.VISIBLE : View.GONE);
                return;
            }
        }
        // Compared by identity against the two NotesRecipient constants. Any other value,
        // including null, leaves the subtitle unchanged.
        if (object == NotesRecipient.ALL) this.fragment.setSubtitle(R.string.notes_send_to_all_title);
        else if (object == NotesRecipient.HOST_ONLY) this.fragment.setSubtitle(R.string.notes_send_to_host_title);
    }
}
