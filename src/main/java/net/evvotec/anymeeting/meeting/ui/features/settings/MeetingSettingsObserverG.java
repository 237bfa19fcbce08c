/*
 * Forwards LiveData updates to the static helpers of MeetingSettingsFragment, choosing the helper
 * by the caseId given at construction. Strings go to the subtitle and detail texts, Booleans to
 * section visibility and the second switch, and an Integer to the slider.
 */
package net.evvotec.anymeeting.meeting.ui.features.settings;

import androidx.lifecycle.Observer;

public final class MeetingSettingsObserverG implements Observer {
    public final int caseId;
    public final MeetingSettingsFragment fragment;

    public MeetingSettingsObserverG(MeetingSettingsFragment meetingSettingsFragment, int i) {
        this.caseId = i;
        this.fragment = meetingSettingsFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // The expected types alternate String, Boolean, String, Boolean for ids 0 to 3. Any other
        // id casts to Integer for setSliderValue, and that cast fails on a value of another type.
        switch (this.caseId) {
            case 0:
                MeetingSettingsFragment.setSubtitleText(this.fragment, (String) obj);
                break;
            case 1:
                MeetingSettingsFragment.updateSectionVisibility(this.fragment, (Boolean) obj);
                break;
            case 2:
                MeetingSettingsFragment.setDetailText(this.fragment, (String) obj);
                break;
            case 3:
                MeetingSettingsFragment.setSecondSwitchChecked(this.fragment, (Boolean) obj);
                break;
            default:
                MeetingSettingsFragment.setSliderValue(this.fragment, (Integer) obj);
                break;
        }
    }
}
