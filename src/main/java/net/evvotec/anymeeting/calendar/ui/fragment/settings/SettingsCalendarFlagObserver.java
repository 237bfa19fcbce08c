/*
 * Forwards LiveData changes to SettingsCalendarFragment static methods, choosing the method by the
 * type given at construction and casting the untyped value first.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.settings;

import androidx.lifecycle.Observer;

import app.text2.ResourceText;

public final class SettingsCalendarFlagObserver implements Observer {
    public final int type;
    public final SettingsCalendarFragment fragment;

    public SettingsCalendarFlagObserver(SettingsCalendarFragment settingsCalendarFragment, int i) {
        this.type = i;
        this.fragment = settingsCalendarFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Type 0 expects a ResourceText and every other type a Boolean, so observer and source
        // must be registered with matching types.
        switch (this.type) {
            case 0:
                SettingsCalendarFragment.setErrorDescription(this.fragment, (ResourceText) obj);
                return;
            default:
                SettingsCalendarFragment.updateProgress(this.fragment, (Boolean) obj);
                return;
        }
    }
}
