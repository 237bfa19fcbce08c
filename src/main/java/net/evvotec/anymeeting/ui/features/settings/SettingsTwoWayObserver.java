/*
 * Routes one of two settings LiveData streams to a static SettingsFragment method, chosen by the
 * action code.
 */
package net.evvotec.anymeeting.ui.features.settings;

import androidx.lifecycle.Observer;

import app.text2.ResourceText2;

public final class SettingsTwoWayObserver implements Observer {
    public final int action;
    public final SettingsFragment fragment;

    public SettingsTwoWayObserver(SettingsFragment settingsFragment, int i) {
        this.action = i;
        this.fragment = settingsFragment;
    }

    public final void onChanged(Object obj) {
        int i = this.action;
        SettingsFragment settingsFragment = this.fragment;
        // Code 0 expects a ResourceText2 and every other code expects a Boolean. A mismatched
        // value throws ClassCastException.
        switch (i) {
            case 0:
                SettingsFragment.setMeetingInfoText(settingsFragment, (ResourceText2) obj);
                return;
            default:
                SettingsFragment.setUpdateAvailable(settingsFragment, (Boolean) obj);
                return;
        }
    }
}
