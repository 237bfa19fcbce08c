/*
 * One OnClickListener class that serves several screens by branching on kind, a number fixed at
 * construction, and casting first and second to whatever that branch needs. The caller must pair
 * each kind with objects of the matching types, or the cast fails with a ClassCastException when
 * the click happens. For example, kind 3 needs a JoinRequestViewHolder and an AttendeeJoinRequest,
 * and it declines that request.
 */
package app.home.ui;

import android.view.View;
import android.webkit.WebView;

import app.attendee.list.AttendeeItem;
import app.databinding.E2eeEnableHostDialogBinding;
import app.e2ee.host.EnableEndToEndHostDialog;
import app.model.attendee.AttendeeJoinRequest;
import app.attendee.holders.AttendeeViewHolder;
import app.attendee.holders.JoinRequestViewHolder;
import meetingdata.ScheduledMeetingData;
import net.evvotec.anymeeting.common.ui.dialog.CallRatingDialog;
import net.evvotec.anymeeting.meeting.ui.features.annotationtool.view.PalletColorView;
import net.evvotec.anymeeting.meeting.ui.features.annotationtool.view.PalletLayout;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Picks the branch: 0 to 4 each call a different handler, and every value not listed in the
     * switch falls to the default branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ScheduledMeetingViewHolder.onScheduleClick((ScheduledMeetingViewHolder) this.first, (ScheduledMeetingData) this.second);
                return;
            case 1:
                // Only this branch also forwards the clicked view. Every other branch ignores it.
                CallRatingDialog.onCloseButtonClick((WebView) this.first, (CallRatingDialog) this.second, view);
                return;
            case 2:
                ((PalletLayout) this.first).selectView((PalletColorView) this.second);
                return;
            case 3:
                JoinRequestViewHolder.handleJoinDecline((JoinRequestViewHolder) this.first, (AttendeeJoinRequest) this.second);
                return;
            case 4:
                AttendeeViewHolder.handleAttendeeClick((AttendeeViewHolder) this.first, (AttendeeItem) this.second);
                return;
            // Kinds 5 and 6 (attendee options, media option rows) are not routed here: those rows
            // wire their clicks themselves.
            case 5:
            case 6:
                return;
            // Reached for 7 and also for any other unlisted value, negative ones included. In each
            // case first must be an EnableEndToEndHostDialog and second its binding.
            default:
                ((EnableEndToEndHostDialog) this.first).saveKey((E2eeEnableHostDialogBinding) this.second);
                return;
        }
    }

    /**
     * The arguments come in the order first, second, kind, which differs from the order of the
     * fields.
     */
    public ClickHandler(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
