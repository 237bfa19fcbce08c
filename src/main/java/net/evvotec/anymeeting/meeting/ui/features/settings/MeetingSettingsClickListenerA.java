package net.evvotec.anymeeting.meeting.ui.features.settings;

import android.view.View;

/**
 * One click listener class serves two views; caseId chosen at construction decides which fragment
 * handler runs on click.
 */
public final class MeetingSettingsClickListenerA implements View.OnClickListener {
    public final int caseId;
    public final MeetingSettingsFragment fragment;

    public MeetingSettingsClickListenerA(MeetingSettingsFragment meetingSettingsFragment, int i) {
        this.caseId = i;
        this.fragment = meetingSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                MeetingSettingsFragment.onVideoQualityClick(this.fragment, view);
                break;
            // Every id except 0 opens the security settings, so a new view needs its own case
            // added before the default.
            default:
                MeetingSettingsFragment.openSecuritySettings(this.fragment, view);
                break;
        }
    }
}
