/*
 * Forwards Boolean LiveData updates to static helpers of MeetingSecuritySettingsFragment, passing
 * the held fragment as the first argument. caseId 0 goes to setPrivateMessagesVisibility and every
 * other id to onSecuritySettingsEnabled.
 */
package net.evvotec.anymeeting.meeting.ui.features.securitysettings;

import androidx.lifecycle.Observer;

public final class MeetingSecurityObserverA implements Observer {
    public final int caseId;
    public final MeetingSecuritySettingsFragment fragment;

    public MeetingSecurityObserverA(MeetingSecuritySettingsFragment meetingSecuritySettingsFragment, int i) {
        this.caseId = i;
        this.fragment = meetingSecuritySettingsFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // caseId is set once in the constructor, so each instance always takes the same branch.
        // The cast throws ClassCastException if the value is not a Boolean, before the fragment is
        // called.
        switch (this.caseId) {
            case 0:
                MeetingSecuritySettingsFragment.setPrivateMessagesVisibility(this.fragment, (Boolean) obj);
                break;
            default:
                MeetingSecuritySettingsFragment.onSecuritySettingsEnabled(this.fragment, (Boolean) obj);
                break;
        }
    }
}
