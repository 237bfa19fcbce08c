/*
 * Sends the text through the chat repository to the view model's currently selected recipient,
 * which may be null.
 */
package net.evvotec.anymeeting.meeting.ui.features.chat

import chat.ChatRecipient

internal suspend fun sendMessage(viewModel: MeetingChatViewModel, message: String) {
    val currentRecipient = viewModel.selectedMessage.value as ChatRecipient?
    viewModel.chatRepository.sendMessage(message, currentRecipient)
}
