/*
 * Holds one attendee property change decoded from JSON, whose propName and propValue keys fill
 * type and value.
 */
package attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The value is kept as an unparsed JsonElement, so any JSON shape decodes.
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.attendee.AttendeePartialProperty")
data class AttendeePartialProperty(
  val attendantId: String = "",
  @SerialName("propName") val type: String = "",
  @SerialName("propValue") val value: JsonElement? = null,
  val screenName: String? = null
)
