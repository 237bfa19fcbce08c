/*
 * Builds the client event that signals ICE completion for annotation between two attendants and
 * encodes its payload with the shared lenient Json settings. The constructor takes the target id
 * first, while the payload stores the sender first.
 */
package app.annotation.messages

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class IceCompleteAnnotationMessage(toAttendantId: Long, fromAttendantId: Long) :
    ClientEvent<IceCompleteAnnotationMessage.AnnotationIceComplete>(
        EVENT_NAME,
        AnnotationIceComplete(fromAttendantId, toAttendantId),
    ) {

    override fun toJson(): String {
        val json = JsonConfig.lenientJson
        return json.encodeToString(data as? AnnotationIceComplete)
    }

    /**
     * The serial name is fixed, so the encoded type name does not follow this Kotlin package.
     */
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.annotations.MessageAnnotationIceComplete.AnnotationIceComplete")
    data class AnnotationIceComplete(val fromAttendantId: Long, val toAttendantId: Long)

    companion object {
        private const val EVENT_NAME = "sa-new-ice-candidate"
    }
}
