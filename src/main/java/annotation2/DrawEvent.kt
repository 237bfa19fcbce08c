/*
 * Serializable annotation drawing event with pointer position, canvas size and optional
 * mouse-phase flags; toString yields its JSON through the lenient JSON config.
 */
package annotation2

import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * In polymorphic JSON this SerialName string, not the Kotlin class name, names the type, so
 * renaming the class keeps the wire form.
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.node.event.annotation.DrawEvent")
internal data class DrawEvent(
    val clientX: Float,
    val clientY: Float,
    val canvasWidth: Int,
    val canvasHeight: Int,
    val mouseEvent: Boolean = true,
    val mouseDown: Boolean? = null,
    val mouseUp: Boolean? = null,
    val mouseMove: Boolean? = null,
    val viewerAttendantId: Long? = null
) : AnnotationEvent {

    // Renders the event as its JSON form.
    override fun toString(): String = JsonConfig.lenientJson.encodeToString(this)
}
