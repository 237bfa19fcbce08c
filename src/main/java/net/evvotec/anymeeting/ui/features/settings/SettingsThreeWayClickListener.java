/*
 * Forwards a click to one of three static SettingsFragment handlers, chosen by the action code
 * given at construction.
 */
package net.evvotec.anymeeting.ui.features.settings;

import android.view.View;

public final class SettingsThreeWayClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsFragment fragment;

    public SettingsThreeWayClickListener(SettingsFragment settingsFragment, int i) {
        this.action = i;
        this.fragment = settingsFragment;
    }

    public final void onClick(View view) {
        int i = this.action;
        SettingsFragment settingsFragment = this.fragment;
        // Code 0 goes to onBandwidthClick and 1 to onAboutClick. Every other value, for example 2
        // or 5, reaches onDebugSettingsClick.
        switch (i) {
            case 0:
                SettingsFragment.onBandwidthClick(settingsFragment, view);
                return;
            case 1:
                SettingsFragment.onAboutClick(settingsFragment, view);
                return;
            default:
                SettingsFragment.onDebugSettingsClick(settingsFragment, view);
                return;
        }
    }
}
