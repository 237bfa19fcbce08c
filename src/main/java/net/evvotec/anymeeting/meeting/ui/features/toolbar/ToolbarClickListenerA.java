/*
 * Routes toolbar clicks to the static handlers of ToolbarFragment along with the clicked view,
 * using the caseId fixed at construction. Id 0 calls showPopupMenu, 1 calls onPagerRefreshClick,
 * and any other id calls onPagerResetClick.
 */
package net.evvotec.anymeeting.meeting.ui.features.toolbar;

import android.view.View;

public final class ToolbarClickListenerA implements View.OnClickListener {
    public final int caseId;
    public final ToolbarFragment fragment;

    public ToolbarClickListenerA(ToolbarFragment toolbarFragment, int i) {
        this.caseId = i;
        this.fragment = toolbarFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Ids are not checked against a range: 2, 7 and -1 all reach onPagerResetClick.
        switch (this.caseId) {
            case 0:
                ToolbarFragment.showPopupMenu(this.fragment, view);
                break;
            case 1:
                ToolbarFragment.onPagerRefreshClick(this.fragment, view);
                break;
            default:
                ToolbarFragment.onPagerResetClick(this.fragment, view);
                break;
        }
    }
}
