/*
 * Checked-change listener shared by the three switches of the advanced settings screen, with index
 * picking which of the owning fragment's view-model setters receives the new checked state.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.widget.CompoundButton;

public final class AdvancedSettingsFragment$CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    // 0 handles the dscp switch, 1 the ice transports switch, 2 the hardware echo canceler switch
    public final int index;
    public final Object owner;

    public AdvancedSettingsFragment$CheckedChangeListener(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The compound button argument is unused, so routing depends on index alone, and the view
        // model is fetched through the fragment's static accessor on every toggle.
        int i = index;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    throw null;
                }
                AdvancedSettingsFragment.getViewModelOf((AdvancedSettingsFragment) owner).setHardwareEchoCancelerEnabled(checked);
                return;
            }
            AdvancedSettingsFragment.getViewModelOf((AdvancedSettingsFragment) owner).setIceTransportsEnabled(checked);
            return;
        }
        AdvancedSettingsFragment.getViewModelOf((AdvancedSettingsFragment) owner).setDscpEnabled(checked);
    }
}
