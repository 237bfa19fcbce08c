/*
 * Dispatches toolbar clicks to static ToolbarFragment handlers, handing over the fragment and the
 * clicked view. caseId 0 selects onUnlockMeetingClick, 1 selects onViewModelResetClick, and
 * anything else selects onPagerLayoutClick.
 */
package net.evvotec.anymeeting.meeting.ui.features.toolbar;

import android.view.View;

public final class ToolbarClickListenerC implements View.OnClickListener {
    public final int caseId;
    public final ToolbarFragment fragment;

    public ToolbarClickListenerC(ToolbarFragment toolbarFragment, int i) {
        this.caseId = i;
        this.fragment = toolbarFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Any id outside 0 and 1, negatives included, takes the default branch. An id meant for
        // something else therefore triggers the layout handler instead of failing.
        switch (this.caseId) {
            case 0:
                ToolbarFragment.onUnlockMeetingClick(this.fragment, view);
                break;
            case 1:
                ToolbarFragment.onViewModelResetClick(this.fragment, view);
                break;
            default:
                ToolbarFragment.onPagerLayoutClick(this.fragment, view);
                break;
        }
    }
}
