/*
 * Relays Boolean LiveData values to the static setters of MeetingSecuritySettingsFragment, with
 * the stored fragment as the first argument. caseId 0 selects setLinkVisibility and any other id
 * selects setThirdViewVisibility.
 */
package net.evvotec.anymeeting.meeting.ui.features.securitysettings;

import androidx.lifecycle.Observer;

public final class MeetingSecurityObserverB implements Observer {
    public final int caseId;
    public final MeetingSecuritySettingsFragment fragment;

    public MeetingSecurityObserverB(MeetingSecuritySettingsFragment meetingSecuritySettingsFragment, int i) {
        this.caseId = i;
        this.fragment = meetingSecuritySettingsFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // caseId is final, so the branch is fixed for each instance. A non-Boolean value fails the
        // cast before either setter runs.
        switch (this.caseId) {
            case 0:
                MeetingSecuritySettingsFragment.setLinkVisibility(this.fragment, (Boolean) obj);
                break;
            default:
                MeetingSecuritySettingsFragment.setThirdViewVisibility(this.fragment, (Boolean) obj);
                break;
        }
    }
}
