/*
 * Feeds LiveData values into the static setters of MeetingSettingsFragment. The caseId chosen at
 * construction decides which setter runs and what type the value must have. Ids 0 and 1 take
 * Strings for the video streams and title texts, while 2 and any higher id take Booleans.
 */
package net.evvotec.anymeeting.meeting.ui.features.settings;

import androidx.lifecycle.Observer;

public final class MeetingSettingsObserverE implements Observer {
    public final int caseId;
    public final MeetingSettingsFragment fragment;

    public MeetingSettingsObserverE(MeetingSettingsFragment meetingSettingsFragment, int i) {
        this.caseId = i;
        this.fragment = meetingSettingsFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Id 2 goes to updateFirstSectionVisibility. Id 3, any higher id and any negative id all
        // fall to setThirdSwitchChecked.
        switch (this.caseId) {
            case 0:
                MeetingSettingsFragment.setVideoStreamsText(this.fragment, (String) obj);
                break;
            case 1:
                MeetingSettingsFragment.setTitleText(this.fragment, (String) obj);
                break;
            case 2:
                MeetingSettingsFragment.updateFirstSectionVisibility(this.fragment, (Boolean) obj);
                break;
            default:
                MeetingSettingsFragment.setThirdSwitchChecked(this.fragment, (Boolean) obj);
                break;
        }
    }
}
