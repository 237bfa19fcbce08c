/*
 * Observes LiveData values and passes each to one of three ScheduleFragment static handlers chosen
 * by the construction-time type, casting the untyped value to what that handler takes.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.schedule;

import androidx.lifecycle.Observer;

public final class ScheduleFlagObserver implements Observer {
    public final int type;
    public final ScheduleFragment fragment;

    public ScheduleFlagObserver(ScheduleFragment scheduleFragment, int i) {
        this.type = i;
        this.fragment = scheduleFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Type 0 and any type other than 1 expect a Boolean, and type 1 a String; pairing an
        // observer with a source of the wrong value type throws ClassCastException.
        switch (this.type) {
            case 0:
                ScheduleFragment.onProgressVisibilityChanged(this.fragment, (Boolean) obj);
                return;
            case 1:
                ScheduleFragment.onDateTextChanged(this.fragment, (String) obj);
                return;
            default:
                ScheduleFragment.onTitleValidityChanged(this.fragment, (Boolean) obj);
                return;
        }
    }
}
