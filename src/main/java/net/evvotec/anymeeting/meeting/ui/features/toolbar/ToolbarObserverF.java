/*
 * Forwards toolbar LiveData values to the static helpers of ToolbarFragment along with the stored
 * fragment, with caseId deciding both the helper and the value type. Booleans drive
 * handlePagerStateChange and dismissPopupOnSelection, an int array drives setShownOptions2, and a
 * ToolbarState drives updateQualityBadge.
 */
package net.evvotec.anymeeting.meeting.ui.features.toolbar;

import app.livedata.ToolbarState;

import androidx.lifecycle.Observer;

public final class ToolbarObserverF implements Observer {
    public final int caseId;
    public final ToolbarFragment fragment;

    public ToolbarObserverF(ToolbarFragment toolbarFragment, int i) {
        this.caseId = i;
        this.fragment = toolbarFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.caseId) {
            case 0:
                ToolbarFragment.handlePagerStateChange(this.fragment, (Boolean) obj);
                break;
            case 1:
                // The cast is to a primitive int array, so an Integer[] value throws
                // ClassCastException.
                ToolbarFragment.setShownOptions2(this.fragment, (int[]) obj);
                break;
            case 2:
                ToolbarFragment.updateQualityBadge(this.fragment, (ToolbarState) obj);
                break;
            default:
                ToolbarFragment.dismissPopupOnSelection(this.fragment, (Boolean) obj);
                break;
        }
    }
}
