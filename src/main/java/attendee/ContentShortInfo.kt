/*
 * Shorter JSON content description where only type is required; requesterName defaults to null and
 * isFilePlay to false.
 */
package attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.attendee.ContentShortInfo")
data class ContentShortInfo(
  val type: String,
  val requesterName: String? = null,
  val isFilePlay: Boolean = false
)
