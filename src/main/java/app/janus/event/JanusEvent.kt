/*
 * Decodes a general socket event. Every field defaults to null, so a message that lacks any of
 * them still parses. SerialName maps the snake_case session_id and plugindata keys.
 */
package app.janus.event

import messages.SocketEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.janus.event.JanusEvent")
class JanusEvent(
    val transaction: String? = null,
    val janus: String? = null,
    @SerialName("session_id") val sessionId: Long? = null,
    val sender: Long? = null,
    val error: JanusEventError? = null,
    @SerialName("plugindata") val pluginData: PluginData? = null,
) : SocketEvent()
