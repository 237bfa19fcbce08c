/*
 * Client event asking for screen sharing to stop. The optional overriding flag decides whether any
 * payload is attached.
 */
package screenshare2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

import app.events.ClientEvent

import app.meeting.session.JsonConfig

/**
 * A null overriding leaves data null, so no payload is sent. True or false is wrapped in
 * StopScreenShareRequest.
 */
class RequestScreenshareStop(overriding: Boolean?) :
    ClientEvent<RequestScreenshareStop.StopScreenShareRequest>(
        EVENT,
        overriding?.let { StopScreenShareRequest(it) }
    ) {

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.screenshare.RequestScreenshareStop.StopScreenShareRequest")
    class StopScreenShareRequest(val overriding: Boolean)

    // Returns null instead of a JSON string when the event has no payload.
    override fun toJson() = data?.let { JsonConfig.lenientJson.encodeToString(it) }

    private companion object {
        const val EVENT = "stop-screenshare"
    }
}
