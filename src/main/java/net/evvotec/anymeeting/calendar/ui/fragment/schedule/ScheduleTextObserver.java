/*
 * Delivers observed LiveData values to one of three ScheduleFragment static handlers, picked by
 * the type set at construction.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.schedule;

import androidx.lifecycle.Observer;

public final class ScheduleTextObserver implements Observer {
    public final int type;
    public final ScheduleFragment fragment;

    public ScheduleTextObserver(ScheduleFragment scheduleFragment, int i) {
        this.type = i;
        this.fragment = scheduleFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Types 0 and 1 cast the value to String; any other type casts to Boolean, so pairing such
        // a type with a String source throws ClassCastException.
        switch (this.type) {
            case 0:
                ScheduleFragment.onAgendaChanged(this.fragment, (String) obj);
                return;
            case 1:
                ScheduleFragment.onTimeTextChanged(this.fragment, (String) obj);
                return;
            default:
                ScheduleFragment.onPasswordValidityChanged(this.fragment, (Boolean) obj);
                return;
        }
    }
}
