/*
 * Reports an attendee's self-mute state from JSON; attendantId is required, and a missing
 * isSelfMuted decodes as false.
 */
package attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.attendee.AudioUpdated")
data class AudioUpdated(
  val attendantId: String,
  val isSelfMuted: Boolean = false
)
