/*
 * Serializable message pairing an attendee id with a video muted flag, false by default.
 */
package attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.attendee.VideoUpdated")
data class VideoUpdated(
    public val attendantId: String,
    public val isMuted: Boolean = false
)
