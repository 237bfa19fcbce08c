/*
 * Builds a chat-history request event from a node connection's attendant id and presenter flag.
 * toJson serializes only that Data payload with the shared lenientJson configuration.
 */
package chat.message

import app.call.media.NodeConnectionInfo
import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class ChatHistoryMessage(info: NodeConnectionInfo) :
	ClientEvent<ChatHistoryMessage.Data>(
		"chat-history",
		Data(
			info.attendantLoginInfo.attendantId.toString(),
			info.isPresenter
		)
	) {

	@Serializable
	@SerialName("net.evvotec.anymeeting.janus.data.model.node.message.chat.RequestChatHistory.Data")
	data class Data(val attendantId: String, val isPresenter: Boolean)

	override fun toJson(): String {
		return JsonConfig.lenientJson.encodeToString(data as? Data)
	}
}
