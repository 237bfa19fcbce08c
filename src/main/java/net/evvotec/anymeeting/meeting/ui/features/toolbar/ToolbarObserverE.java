/*
 * Hands Boolean LiveData values, together with the fragment, to the static update methods of
 * ToolbarFragment, with caseId choosing the target. Id 0 updates the talking indicator visibility,
 * 1 the lock icon, 2 the toolbar visibility change, and any other id the badge visibility.
 */
package net.evvotec.anymeeting.meeting.ui.features.toolbar;

import androidx.lifecycle.Observer;

public final class ToolbarObserverE implements Observer {
    public final int caseId;
    public final ToolbarFragment fragment;

    public ToolbarObserverE(ToolbarFragment toolbarFragment, int i) {
        this.caseId = i;
        this.fragment = toolbarFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // All four branches cast to Boolean, so unlike its sibling observers this class accepts a
        // single value type whatever its id.
        switch (this.caseId) {
            case 0:
                ToolbarFragment.updateTalkingIndicatorVisibility(this.fragment, (Boolean) obj);
                break;
            case 1:
                ToolbarFragment.updateLockIcon(this.fragment, (Boolean) obj);
                break;
            case 2:
                ToolbarFragment.onToolbarVisibilityChanged(this.fragment, (Boolean) obj);
                break;
            default:
                ToolbarFragment.updateBadgeVisibility(this.fragment, (Boolean) obj);
                break;
        }
    }
}
