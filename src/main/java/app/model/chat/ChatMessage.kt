package app.model.chat

import net.evvotec.anymeeting.meeting.domain.model.chat.ChatRecipient

/**
 * A chat message as the meeting screens show it: sender (id, avatar, name), text and time, the
 * private recipient if any, and whether it is a system notice or was deleted.
 */
data class ChatMessage(
    val attendantId: Long?,
    val avatar: String?,
    val name: String,
    val text: String,
    val time: Long,
    val recipient: ChatRecipient?,
    val isSystem: Boolean,
    val isDeleted: Boolean
)
