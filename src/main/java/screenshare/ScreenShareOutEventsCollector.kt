/*
 * Sends a MeetingStateMessage through the manager's messenger only when the outgoing share content
 * belongs to the current user, is running or paused, and no active share is reported.
 */
package screenshare

import app.annotation.messages.MeetingStateMessage
import attendee.Content
import attendee.ContentState
import rtc.media.ActiveShare

class ScreenShareOutEventsCollector(
    val manager: ScreenShareOutManager
) {
    suspend operator fun invoke(screenShareOut: Content?, activeShareStatus: ActiveShare?) {
        if (((screenShareOut?.status == ContentState.RUNNING) || (screenShareOut?.status  == ContentState.PAUSED))
            && (screenShareOut?.isCurrentUser == true) && (activeShareStatus == null)) {
            manager.messenger.send(MeetingStateMessage(10))
        }
    }
}
