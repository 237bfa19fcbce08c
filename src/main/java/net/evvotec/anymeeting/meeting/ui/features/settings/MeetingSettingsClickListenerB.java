/*
 * Turns view clicks into calls on the static handlers of MeetingSettingsFragment, passing the
 * fragment and the clicked view. caseId 0 routes to onPrimaryActionClick and every other id to
 * onSecondaryActionClick.
 */
package net.evvotec.anymeeting.meeting.ui.features.settings;

import android.view.View;

public final class MeetingSettingsClickListenerB implements View.OnClickListener {
    public final int caseId;
    public final MeetingSettingsFragment fragment;

    public MeetingSettingsClickListenerB(MeetingSettingsFragment meetingSettingsFragment, int i) {
        this.caseId = i;
        this.fragment = meetingSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Because caseId is final, one instance always reaches the same handler. Reaching both
        // handlers takes two instances with different ids.
        switch (this.caseId) {
            case 0:
                MeetingSettingsFragment.onPrimaryActionClick(this.fragment, view);
                break;
            default:
                MeetingSettingsFragment.onSecondaryActionClick(this.fragment, view);
                break;
        }
    }
}
