/*
 * Passes each observed value to SettingsCalendarFragment, using the construction-time type to
 * choose between two static handlers.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.settings;

import androidx.lifecycle.Observer;

import app.livedata3.Event;

public final class SettingsCalendarObserver implements Observer {
    public final int type;
    public final SettingsCalendarFragment fragment;

    public SettingsCalendarObserver(SettingsCalendarFragment settingsCalendarFragment, int i) {
        this.type = i;
        this.fragment = settingsCalendarFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Type 0 hands the value to showToast as an Event; any other type hands it to
        // setViewEnabled as a Boolean, and a mismatched pairing throws ClassCastException.
        switch (this.type) {
            case 0:
                SettingsCalendarFragment.showToast(this.fragment, (Event) obj);
                return;
            default:
                SettingsCalendarFragment.setViewEnabled(this.fragment, (Boolean) obj);
                return;
        }
    }
}
