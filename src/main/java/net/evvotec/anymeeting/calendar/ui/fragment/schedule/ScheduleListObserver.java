/*
 * Passes LiveData updates to one of three ScheduleFragment static handlers, choosing by the type
 * fixed at construction and casting the value to suit.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.schedule;

import androidx.lifecycle.Observer;

import java.util.List;

public final class ScheduleListObserver implements Observer {
    public final int type;
    public final ScheduleFragment fragment;

    public ScheduleListObserver(ScheduleFragment scheduleFragment, int i) {
        this.type = i;
        this.fragment = scheduleFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Type 0 expects an Integer, type 1 a String, and any other type a List; a null value
        // passes the cast and reaches the handler as null.
        switch (this.type) {
            case 0:
                ScheduleFragment.onDurationChanged(this.fragment, (Integer) obj);
                return;
            case 1:
                ScheduleFragment.onPasswordHintChanged(this.fragment, (String) obj);
                return;
            default:
                ScheduleFragment.onEmailsChanged(this.fragment, (List) obj);
                return;
        }
    }
}
