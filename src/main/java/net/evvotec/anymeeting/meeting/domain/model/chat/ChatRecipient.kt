/*
 * A chat recipient's numeric id and name, made Serializable.
 */
package net.evvotec.anymeeting.meeting.domain.model.chat

import java.io.Serializable

data class ChatRecipient(
    val id: Long,
    val name: String
) : Serializable
