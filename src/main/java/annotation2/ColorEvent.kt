/*
 * Serializable event carrying an updated color for one viewer attendant; neither field has a
 * default, so decoding fails when a key is missing.
 */
package annotation2

import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.node.event.annotation.ColorEvent")
data class ColorEvent(
    val updatedColor: String,
    val viewerAttendantId: Long,
) : AnnotationEvent {
    /**
     * Gives the JSON text from JsonConfig.lenientJson instead of the data class form.
     */
    override fun toString() = JsonConfig.lenientJson.encodeToString(this)
}
