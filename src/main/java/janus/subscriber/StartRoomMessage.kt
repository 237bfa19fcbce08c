/*
 * Builds the start request for a subscriber, which sends the room id from the participant's
 * sessionId with the given jsep that the base message carries beside the encoded body.
 */
package janus.subscriber

import app.call.config.Participant
import app.meeting.session.JsonConfig
import net.evvotec.anymeeting.janus.data.model.janus.message.JSEP as Jsep
import net.evvotec.anymeeting.janus.data.model.janus.message.JanusMessage as MessageRequest
import app.janus.data.PluginData
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.encodeToJsonElement

class StartRoomMessage(
    pluginData: PluginData,
    attendantInfo: Participant,
    jsep: Jsep
) : MessageRequest(
    pluginData = pluginData,
    body = JsonConfig.lenientJson.encodeToJsonElement(StartRoomBody(room = attendantInfo.sessionId)),
    jsep = jsep
) {
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.message.subscriber.SubscriberStartRoom.Body")
    class StartRoomBody(
        @Required val request: String = "start",
        val room: Long
    )
}
