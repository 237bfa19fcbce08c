/*
 * Wraps a typing flag and a respond id in a client event named attendee-typing-updated, whose JSON
 * body holds only the serialized TypingInfo.
 */
package chat.message

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class AttendeeTypingMessage(isTyping: Boolean, respondId: Long) :
	ClientEvent<AttendeeTypingMessage.TypingInfo>("attendee-typing-updated",
		TypingInfo(
			isTyping, respondId
		)
	) {

	@Serializable
	@SerialName("net.evvotec.anymeeting.janus.data.model.node.message.chat.MessageChatTyping.TypingInfo")
	data class TypingInfo(
		val isTyping: Boolean,
		val respondId: Long
	)

	override fun toJson(): String {
		/**
		 * If data is not a TypingInfo, the safe cast yields null and the nullable value is encoded
		 * as JSON null instead of throwing.
		 */
		return JsonConfig.lenientJson.encodeToString(data as? TypingInfo)
	}
}
