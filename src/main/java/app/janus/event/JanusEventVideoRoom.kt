package app.janus.event

import net.evvotec.anymeeting.janus.data.model.janus.message.JSEP as Jsep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * data class for VideoRoom
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.janus.event.JanusEventVideoRoom")
data class JanusEventVideoRoom(
    val plugindata: PluginData,
    val jsep: Jsep? = null
) {

    /**
     * Nested only to mirror the JSON shape: the result sits under "plugindata" then "data".
     */
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.event.JanusEventVideoRoom.PluginData")
    data class PluginData(
        val data: ResultData
    )

    /**
     * "videoroom" carries the event name and is required, so a payload without it fails to decode;
     * "private_id" and "room" may be absent.
     */
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.event.JanusEventVideoRoom.ResultData")
    data class ResultData(
        @SerialName("videoroom")
        val event: String,
        @SerialName("private_id")
        val privateId: Long? = null,
        /** The room a "joined" answer names (the publisher keeps it). */
        val room: Long? = null
    )
}
