package net.evvotec.anymeeting.meeting.ui.features.chat

/**
 * Clears through the repository, so every observer of its lists sees the change.
 */
suspend fun clearChatCoroutine(p: MeetingChatViewModel) {
    p.chatRepository.clearChat()
}
