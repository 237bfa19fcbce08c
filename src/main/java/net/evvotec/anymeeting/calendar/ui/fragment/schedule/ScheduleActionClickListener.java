/*
 * Routes a view click to one of three static ScheduleFragment handlers, chosen by the type given
 * at construction, so one listener class serves several click targets.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.schedule;

import android.view.View;

public final class ScheduleActionClickListener implements View.OnClickListener {
    public final int type;
    public final ScheduleFragment fragment;

    public ScheduleActionClickListener(ScheduleFragment scheduleFragment, int i) {
        this.type = i;
        this.fragment = scheduleFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Types 0 and 1 pick their own handlers; any other value falls through to
        // onAdditionalOptionClick, not just 2.
        switch (this.type) {
            case 0:
                ScheduleFragment.onTimePickerConfirmed(this.fragment, view);
                return;
            case 1:
                ScheduleFragment.onDurationClick(this.fragment, view);
                return;
            default:
                ScheduleFragment.onAdditionalOptionClick(this.fragment, view);
                return;
        }
    }
}
