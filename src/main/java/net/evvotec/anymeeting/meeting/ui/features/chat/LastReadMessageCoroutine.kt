package net.evvotec.anymeeting.meeting.ui.features.chat

import chat.ChatMessage as Attendee

/**
 * Marks by the message's time: the chat counts as unread only another's message sent after it.
 */
suspend fun lastReadMessageCoroutine(p: MeetingChatViewModel, chatMessage: Attendee) {
    p.chatRepository.markSeen(chatMessage.time ?: 0L)
}
