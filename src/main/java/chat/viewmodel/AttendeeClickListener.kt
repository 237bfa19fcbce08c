/*
 * Callback for taps on a name; a null recipient selects the whole meeting.
 */
package chat.viewmodel

import chat.ChatRecipient

/**
 * Taps on a chat message's name: the recipient to chat with, or null for everyone.
 */
interface AttendeeClickListener {
    fun onAttendeeClick(recipient: ChatRecipient?)
}
