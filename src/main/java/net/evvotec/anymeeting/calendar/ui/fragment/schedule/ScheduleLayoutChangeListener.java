/*
 * Reacts to a view's layout change with one of two actions chosen by the type given at
 * construction; the target's class depends on that type, which is why the constructor takes it as
 * a plain Object.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.schedule;

import android.view.View;

import app.bindings.schedule.InviteAttendeesFragmentBinding;

import drawing.ZoomPanController;

public final class ScheduleLayoutChangeListener implements View.OnLayoutChangeListener {
    public final int type;
    public final Object target;

    public ScheduleLayoutChangeListener(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        switch (this.type) {
            case 0:
                // The chip container grew (bottom past its old bottom): scroll down to its new bottom.
                if (i4 > i8) {
                    ((InviteAttendeesFragmentBinding) this.target).scrollView.scrollTo(0, i4);
                }
                return;
            default:
                ((ZoomPanController) this.target).reapplyZoom();
                return;
        }
    }
}
