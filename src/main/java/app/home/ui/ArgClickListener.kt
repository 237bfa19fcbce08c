/*
 * Routes one view click to a handler chosen by the integer type, casting the untyped target and
 * extra to the classes that branch expects. Each type must be paired with matching objects,
 * because a mismatch only shows up as a ClassCastException when the click happens.
 */
package app.home.ui

import android.content.Context
import android.view.View
import app.attendee.list.AttendeeItem
import app.attendee.holders.AttendeeViewHolder
import app.attendee.holders.JoinRequestViewHolder
import app.meeting.media.MediaButtonAdapter
import app.model.attendee.AttendeeJoinRequest
import app.screenshare.overlay.ScreenShareOverlayWindow
import meetingdata.ScheduledMeetingData
import option.MediaOption

/** Click listener that forwards the click and [extra] to the handler selected by [type]. */
class ArgClickListener(
    val target: Any,
    val extra: Any,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Types 0 to 4 each have their own branch, and every other type falls to the screen share
        // stop branch.
        when (type) {
            0 -> ScheduledMeetingViewHolder.onMenuClick(target as ScheduledMeetingViewHolder, extra as ScheduledMeetingData)
            1 -> JoinRequestViewHolder.handleJoinAccept(target as JoinRequestViewHolder, extra as AttendeeJoinRequest)
            2 -> AttendeeViewHolder.handleMicMuteClick(target as AttendeeViewHolder, extra as AttendeeItem)
            // Type 3 swaps the roles: extra is the chat attendee holder and target is the item.
            3 -> (extra as meeting.chat.ui.AttendeeViewHolder).handleAttendeeClick(target as AttendeeItem)
            // Type 4 hands the clicked view to the listener along with the option, just as type 5
            // of MultiArgClickListener does.
            4 -> (target as MediaButtonAdapter.ButtonClickListener).let { listener ->
                val option = extra as MediaOption
                listener.onMediaOptionClick(option, v)
            }
            else -> (extra as ScreenShareOverlayWindow).onStopClicked(target as Context)
        }
    }
}
