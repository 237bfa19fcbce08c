/*
 * Decodes a message whose data object must carry an id, or parsing fails.
 */
package app.janus.event

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.janus.event.JanusEventDataId")
data class JanusEventDataId(val data: Data)
