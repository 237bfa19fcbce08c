package net.evvotec.anymeeting.meeting.ui.features.toolbar;

import androidx.lifecycle.Observer;

/**
 * One observer class for four Boolean sources; caseId picks the handler, and because every cast is
 * Boolean, a wrong id misroutes silently instead of failing.
 */
public final class ToolbarObserverD implements Observer {
    public final int caseId;
    public final ToolbarFragment fragment;

    public ToolbarObserverD(ToolbarFragment toolbarFragment, int i) {
        this.caseId = i;
        this.fragment = toolbarFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.caseId) {
            case 0:
                ToolbarFragment.updateAnnotationConnecting(this.fragment, (Boolean) obj);
                break;
            case 1:
                ToolbarFragment.applyLockEnabled(this.fragment, (Boolean) obj);
                break;
            case 2:
                ToolbarFragment.onLockStateChanged(this.fragment, (Boolean) obj);
                break;
            // Ids 3 and above all call dismissPopup with the observed Boolean.
            default:
                ToolbarFragment.dismissPopup(this.fragment, (Boolean) obj);
                break;
        }
    }
}
