/*
 * Routes one of three settings LiveData streams to a static SettingsFragment method, picked by the
 * action code.
 */
package net.evvotec.anymeeting.ui.features.settings;

import androidx.lifecycle.Observer;

import app.livedata3.Event;

public final class SettingsThreeWayObserver implements Observer {
    public final int action;
    public final SettingsFragment fragment;

    public SettingsThreeWayObserver(SettingsFragment settingsFragment, int i) {
        this.action = i;
        this.fragment = settingsFragment;
    }

    public final void onChanged(Object obj) {
        int i = this.action;
        SettingsFragment settingsFragment = this.fragment;
        // Code 0 expects a String, 1 a Boolean and any other code an Event. A value of another
        // type throws ClassCastException at the cast.
        switch (i) {
            case 0:
                SettingsFragment.setVersionText(settingsFragment, (String) obj);
                return;
            case 1:
                SettingsFragment.setDebugEnabled(settingsFragment, (Boolean) obj);
                return;
            default:
                SettingsFragment.handleNavigationEvent(settingsFragment, (Event) obj);
                return;
        }
    }
}
