/*
 * Holds the numeric id that JanusEventDataId requires when decoding.
 */
package app.janus.event

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.janus.event.Data")
data class Data(val id: Long)
