/*
 * Dispatches clicks to the static handlers of MeetingSettingsFragment, with the fragment and the
 * clicked view as arguments. caseId 0 goes to onPagerActionClick and any other id to
 * onTertiaryActionClick.
 */
package net.evvotec.anymeeting.meeting.ui.features.settings;

import android.view.View;

public final class MeetingSettingsClickListenerC implements View.OnClickListener {
    public final int caseId;
    public final MeetingSettingsFragment fragment;

    public MeetingSettingsClickListenerC(MeetingSettingsFragment meetingSettingsFragment, int i) {
        this.caseId = i;
        this.fragment = meetingSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The handler receives the view that fired. One instance set on several views therefore
        // still tells the handler which of them was clicked.
        switch (this.caseId) {
            case 0:
                MeetingSettingsFragment.onPagerActionClick(this.fragment, view);
                break;
            default:
                MeetingSettingsFragment.onTertiaryActionClick(this.fragment, view);
                break;
        }
    }
}
