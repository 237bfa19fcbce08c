package net.evvotec.anymeeting.meeting.ui.features.chat

import chatmodel.Attendee

/**
 * Marks by message id, so whatever the repository keeps under that id is what gets marked.
 */
suspend fun lastReadMessageCoroutine(p: MeetingChatViewModel, chatMessage: Attendee) {
    p.chatRepository.markLastRead(chatMessage.id)
}
