/*
 * Click listener for the two rows of the bandwidth settings screen, where index 0 sends clicks to
 * the owning fragment's view model as meeting-quality clicks and 1 as cellular clicks.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.view.View;

public final class BandwidthSettingsFragment$ClickListener implements View.OnClickListener {
    // 0 handles the meeting quality row, 1 the cellular row
    public final int index;
    public final Object owner;

    public BandwidthSettingsFragment$ClickListener(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        // The clicked view is ignored, so the handler depends on index alone.
        int i = index;
        if (i != 0) {
            if (i != 1) {
                throw null;
            }
            BandwidthSettingsFragment.getViewModelOf((BandwidthSettingsFragment) owner).onCellularClicked();
            return;
        }
        BandwidthSettingsFragment.getViewModelOf((BandwidthSettingsFragment) owner).onMeetingQualityClicked();
    }
}
