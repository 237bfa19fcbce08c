/*
 * Sends toolbar button clicks to static ToolbarFragment handlers, passing the fragment and the
 * view. caseId 0 reaches onAnnotationToggleClick, 1 reaches onMeetingActionClick, and every other
 * id reaches onPagerMuteClick.
 */
package net.evvotec.anymeeting.meeting.ui.features.toolbar;

import android.view.View;

public final class ToolbarClickListenerB implements View.OnClickListener {
    public final int caseId;
    public final ToolbarFragment fragment;

    public ToolbarClickListenerB(ToolbarFragment toolbarFragment, int i) {
        this.caseId = i;
        this.fragment = toolbarFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The view argument is passed on unchanged, so each handler sees exactly which view was
        // clicked.
        switch (this.caseId) {
            case 0:
                ToolbarFragment.onAnnotationToggleClick(this.fragment, view);
                break;
            case 1:
                ToolbarFragment.onMeetingActionClick(this.fragment, view);
                break;
            default:
                ToolbarFragment.onPagerMuteClick(this.fragment, view);
                break;
        }
    }
}
