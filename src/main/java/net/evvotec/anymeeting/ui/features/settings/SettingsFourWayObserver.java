/*
 * Routes one of four settings LiveData updates to a static SettingsFragment method, chosen by the
 * action code fixed at construction.
 */
package net.evvotec.anymeeting.ui.features.settings;

import androidx.lifecycle.Observer;

public final class SettingsFourWayObserver implements Observer {
    public final int action;
    public final SettingsFragment fragment;

    public SettingsFourWayObserver(SettingsFragment settingsFragment, int i) {
        this.action = i;
        this.fragment = settingsFragment;
    }

    public final void onChanged(Object obj) {
        int i = this.action;
        SettingsFragment settingsFragment = this.fragment;
        // Codes 0 to 2 go to the text setters, and any other code, such as 3 or -1, falls to
        // setTitle. Each branch casts the value, so the observed LiveData must carry that type or
        // a ClassCastException follows.
        switch (i) {
            case 0:
                SettingsFragment.setFeedbackText(settingsFragment, (String) obj);
                return;
            case 1:
                SettingsFragment.setLegalText(settingsFragment, (String) obj);
                return;
            case 2:
                SettingsFragment.setDisplayName(settingsFragment, (String) obj);
                return;
            default:
                SettingsFragment.setTitle(settingsFragment, (Integer) obj);
                return;
        }
    }
}
