package net.evvotec.anymeeting.meeting.ui.features.settings;

import android.view.View;

import app.navigation.NavigationExtensionsKtKt;
import net.evvotec.logger.Analytics;
import net.serverdata.newmeeting.R;

/**
 * One click listener class serves two views, the video quality row (caseId 0) and the security
 * settings row; on click it does what the fragment's own listener of that row does.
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
                this.fragment.getViewModel().showVideoQualityChooser();
                Analytics.INSTANCE.logButtonEvent("video quality");
                break;
            // Every id except 0 opens the security settings, so a new view needs its own case
            // added before the default.
            default:
                NavigationExtensionsKtKt.navigateFromFragmentSafely(this.fragment,
                        R.id.action_meetingSettingsFragment_to_meetingSecuritySettingsFragment, null, null, null);
                break;
        }
    }
}
