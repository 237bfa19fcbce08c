package net.evvotec.anymeeting.meeting.ui.features.settings;

import android.widget.CompoundButton;

import net.evvotec.logger.Analytics;

/**
 * One check-change listener class serves two switches, the background blur and the mute prompt;
 * caseId picks which, and the new checked state goes to the view model as the fragment's own
 * listeners send it.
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
                Analytics.INSTANCE.logToggleEvent("Mobile App - Meeting Settings - Toggle Blur", z, null);
                this.fragment.getViewModel().onBackgroundBlurChanged(z);
                break;
            // Every id except 0 lands here, so a third switch wired with this class would be
            // treated as the second one.
            default:
                this.fragment.getViewModel().onPlayMutePromptChanged(z);
                break;
        }
    }
}
