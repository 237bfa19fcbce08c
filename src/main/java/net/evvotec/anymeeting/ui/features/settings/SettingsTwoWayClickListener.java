/*
 * Forwards a click to one of two static SettingsFragment handlers, selected by a fixed action
 * code.
 */
package net.evvotec.anymeeting.ui.features.settings;

import android.view.View;

public final class SettingsTwoWayClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsFragment fragment;

    public SettingsTwoWayClickListener(SettingsFragment settingsFragment, int i) {
        this.action = i;
        this.fragment = settingsFragment;
    }

    public final void onClick(View view) {
        int i = this.action;
        SettingsFragment settingsFragment = this.fragment;
        // Only code 0 calls onAdvancedSettingsClick. Any other value, 1 included, calls
        // onSignOutClick.
        switch (i) {
            case 0:
                SettingsFragment.onAdvancedSettingsClick(settingsFragment, view);
                return;
            default:
                SettingsFragment.onSignOutClick(settingsFragment, view);
                return;
        }
    }
}
