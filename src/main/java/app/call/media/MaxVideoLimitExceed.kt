/*
 * Serializable webcam-limit notice; both fields are optional and default to null.
 */
package app.call.media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Property attendantId is read and written under the key exceededByAttendantId.
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.settings.MaxVideoLimitExceed")
public data class MaxVideoLimitExceed(
  public val maxWebcams: Int? = null,
  @SerialName("exceededByAttendantId")
  public val attendantId: Long? = null,
)
