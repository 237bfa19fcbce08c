/*
 * Forwards a view click to one of two ScheduleFragment static handlers, picked by the type fixed
 * at construction.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.schedule;

import android.view.View;

public final class ScheduleClickListener implements View.OnClickListener {
    public final int type;
    public final ScheduleFragment fragment;

    public ScheduleClickListener(ScheduleFragment scheduleFragment, int i) {
        this.type = i;
        this.fragment = scheduleFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only type 0 goes to onTimeClick; every other value, negatives included, goes to
        // onPasswordClearClick.
        switch (this.type) {
            case 0:
                ScheduleFragment.onTimeClick(this.fragment, view);
                return;
            default:
                ScheduleFragment.onPasswordClearClick(this.fragment, view);
                return;
        }
    }
}
