/*
 * Handles only the two chat notification types. For those, it forwards a StringWrapper payload as
 * a one-shot Event to the output mediator. The Boolean result tells the caller whether the
 * notification was consumed, so other handlers can take every other type.
 */
package net.evvotec.anymeeting.meeting.ui.features.chat.model

import app.livedata3.Event
import net.evvotec.anymeeting.extensions.ui.resources.StringWrapper
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.MeetingNotification

internal class ChatNotificationHandler(
    private val output: ChatNotificationsEventMediator,
) : (MeetingNotification) -> Boolean {

    override fun invoke(notification: MeetingNotification): Boolean = when (notification.type) {
        MeetingNotification.Type.PRIVATE_CHAT_MESSAGE_ERROR,
        MeetingNotification.Type.CLEAR_CHAT_MESSAGE,
        -> {
            (notification.data as? StringWrapper)?.let {
                output.value = Event(it)
            }
            // Returns true even when the payload is not a StringWrapper, so the notification
            // counts as handled even though nothing is emitted.
            true
        }
        else -> false
    }
}
