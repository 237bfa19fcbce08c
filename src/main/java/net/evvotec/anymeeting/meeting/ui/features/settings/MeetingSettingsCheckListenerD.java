package net.evvotec.anymeeting.meeting.ui.features.settings;

import android.widget.CompoundButton;

/**
 * One check-change listener class serves two switches; caseId picks the handler, and both the
 * button and its new checked state are passed along.
 */
public final class MeetingSettingsCheckListenerD implements CompoundButton.OnCheckedChangeListener {
    public final int caseId;
    public final MeetingSettingsFragment fragment;

    public MeetingSettingsCheckListenerD(MeetingSettingsFragment meetingSettingsFragment, int i) {
        this.caseId = i;
        this.fragment = meetingSettingsFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.caseId) {
            case 0:
                MeetingSettingsFragment.onBlurToggleChanged(this.fragment, compoundButton, z);
                break;
            // Every id except 0 lands here, so a third switch wired with this class would be
            // treated as the second one.
            default:
                MeetingSettingsFragment.onSecondSwitchChanged(this.fragment, compoundButton, z);
                break;
        }
    }
}
