/*
 * Lets one Observer class drive three fragment updates through instance calls. caseId 0 passes a
 * Boolean to setNotesVisibility, 1 passes a Boolean to onE2EEChanged, and any other id passes an
 * Integer to updateTitleIcon.
 */
package net.evvotec.anymeeting.meeting.ui.features.securitysettings;

import androidx.lifecycle.Observer;

public final class MeetingSecurityObserverC implements Observer {
    public final int caseId;
    public final MeetingSecuritySettingsFragment fragment;

    public MeetingSecurityObserverC(MeetingSecuritySettingsFragment meetingSecuritySettingsFragment, int i) {
        this.caseId = i;
        this.fragment = meetingSecuritySettingsFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Only ids 0 and 1 expect Booleans. The default branch casts to Integer, so an instance
        // built with id 2 or higher must observe Integer values or the cast throws
        // ClassCastException.
        switch (this.caseId) {
            case 0:
                this.fragment.setNotesVisibility((Boolean) obj);
                break;
            case 1:
                this.fragment.onE2EEChanged((Boolean) obj);
                break;
            default:
                this.fragment.updateTitleIcon((Integer) obj);
                break;
        }
    }
}
