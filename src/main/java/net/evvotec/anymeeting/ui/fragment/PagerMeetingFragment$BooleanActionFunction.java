/*
 * A one-argument Kotlin function whose kind picks what to do with a Boolean for the
 * PagerMeetingFragment held as target. Kind 0 handles battery-low, kind 1 handles active-talker
 * events and kind 2 handles screen-share availability. The fragment registers each one in
 * onViewCreated through LiveDataUtils.observeEvent, so invoke receives the Boolean carried by the
 * event. Any other kind throws on the first call.
 */
package net.evvotec.anymeeting.ui.fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.evvotec.anymeeting.common.LiveDataUtils;
import net.evvotec.anymeeting.ui.fragment.meeting.MeetingPagerAdapter;

public final class PagerMeetingFragment$BooleanActionFunction extends Lambda implements Function1 {
    /**
     * Picks the branch in invoke; only 0, 1 and 2 are handled.
     */
    public final int kind;
    /**
     * Kept as Object and cast to PagerMeetingFragment in every branch, so any other type fails
     * with ClassCastException on the first invoke.
     */
    public final Object target;

    @Override
    public final Object invoke(Object o) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    throw null;
                }
                // Kind 2 updates the pager adapter before selecting a page. The fragment's
                // page-selected handler only moves the pager when the adapter returns a
                // non-negative position for SCREEN_SHARE.
                boolean booleanValue = (Boolean) o;
                PagerMeetingFragment.getPagerAdapter((PagerMeetingFragment) target).setScreenShareEnabled(booleanValue);
                if (booleanValue) {
                    LiveDataUtils.setValue(PagerMeetingFragment.getViewModel((PagerMeetingFragment) target).getSelectedPage(), MeetingPagerAdapter.Page.SCREEN_SHARE);
                } else {
                    PagerMeetingFragment.getPageChangeCallback((PagerMeetingFragment) target).updateCurrentVisibility(true);
                }
                return Unit.INSTANCE;
            }
            // Kind 1 acts only on true, switching to active-talker mode; false is ignored and
            // never switches back to grid.
            if ((Boolean) o) {
                PagerMeetingFragment.getViewModel((PagerMeetingFragment) target).setActiveTalkerMode(true);
            }
            return Unit.INSTANCE;
        }
        // Kind 0 shows the battery dialog on true. On false it closes that dialog only if the
        // active dialog carries the tag "dialog_battery_low". In both cases the view model records
        // the flag.
        boolean booleanValue = (Boolean) o;
        if (booleanValue) {
            PagerMeetingFragment.showBatteryLowDialog((PagerMeetingFragment) target);
        } else {
            PagerMeetingFragment.dismissDialogWithTag((PagerMeetingFragment) target, "dialog_battery_low");
        }
        PagerMeetingFragment.getViewModel((PagerMeetingFragment) target).setBatteryLowShown(booleanValue);
        return Unit.INSTANCE;
    }

    public PagerMeetingFragment$BooleanActionFunction(int kind, Object target) {
        // Arity 1 matches Function1, the type observeEvent expects.
        super(1);
        this.kind = kind;
        this.target = target;
    }
}
