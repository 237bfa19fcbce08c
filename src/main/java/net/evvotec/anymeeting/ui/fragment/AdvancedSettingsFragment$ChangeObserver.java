/*
 * Observer serving three Boolean LiveData streams of the advanced settings screen, where index
 * picks which switch of the owning AdvancedSettingsFragment receives each new value. Index 0
 * writes the dscp switch, 1 the ice transports switch and 2 the hardware echo canceler switch.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.widget.Switch;

import androidx.lifecycle.Observer;

import g.s.c.k;

import net.serverdata.newmeeting.R;

public final class AdvancedSettingsFragment$ChangeObserver<T> implements Observer {
    // 0 updates the dscp switch, 1 the ice transports switch, 2 the hardware echo canceler switch
    public final int index;
    public final Object owner;

    public AdvancedSettingsFragment$ChangeObserver(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object o) {
        // owner must be an AdvancedSettingsFragment that currently has a view, because
        // getCachedView returns null when the fragment has none.
        int i = index;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    throw null;
                }
                Boolean it = (Boolean) o;
                Switch hardwareEchoCanceler = (Switch) ((AdvancedSettingsFragment) owner).getCachedView(R.id.hardwareEchoCanceler);
                k.d(hardwareEchoCanceler, "hardwareEchoCanceler");
                k.d(it, "it");
                // setChecked calls the switch's checked-change listener only when the state
                // actually changes, so a value pushed from the view model goes back through
                // CheckedChangeListener at most once and the loop stops there.
                hardwareEchoCanceler.setChecked(it);
                return;
            }
            Boolean it = (Boolean) o;
            Switch iceTransports = (Switch) ((AdvancedSettingsFragment) owner).getCachedView(R.id.iceTransports);
            k.d(iceTransports, "iceTransports");
            k.d(it, "it");
            iceTransports.setChecked(it);
            return;
        }
        Boolean it = (Boolean) o;
        Switch dscp = (Switch) ((AdvancedSettingsFragment) owner).getCachedView(R.id.dscp);
        k.d(dscp, "dscp");
        k.d(it, "it");
        dscp.setChecked(it);
    }
}
