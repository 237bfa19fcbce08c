/*
 * Sends typing notifications when the target attendee id changes: a typing start for the new id,
 * then a typing stop for the previous one.
 */
package app.chat.continuations

import chat.message.AttendeeTypingMessage

internal suspend inline fun ChatManager.`observeTyping$debouncer`(prevAttendeeId: Long?, attendeeId: Long?) {
    // Equal ids, two nulls included, send nothing; a change from 5 to 7 sends true for 7, then
    // false for 5.
    if (prevAttendeeId != attendeeId) {
        if (attendeeId != null) {
            this.chatService.sendTyping(message = AttendeeTypingMessage(
                    isTyping = true,
                    attendeeId = attendeeId!!
                ))
        }
        if (prevAttendeeId != null) {
            this.chatService.sendTyping(message = AttendeeTypingMessage(
                    isTyping = false,
                    attendeeId = prevAttendeeId
                ))
        }
    }
}
