/*
 * Each event's type is read with peekContent, which does not consume it, so events of other types
 * stay pending.
 */
package app.meeting2

import androidx.lifecycle.Observer
import app.livedata3.Event
import app.meeting.notification.MeetingNotification

// Marks waiting-room message notifications as handled
internal object MessageToWaitingRoomObserver : Observer<List<Event<MeetingNotification>>> {
    override fun onChanged(events: List<Event<MeetingNotification>>) {
        events.forEach { event ->
            if (event.peekContent().type == MeetingNotification.NotificationType.MESSAGE_TO_WAITING_ROOM) {
                // The result is discarded, because the call is made only to set the handled flag.
                event.getContentIfNotHandled()
            }
        }
    }
}
