/*
 * Content description from JSON: ownerID and type are required, a missing path decodes as null and
 * isFilePlay as false.
 */
package attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.attendee.ContentInfo")
data class ContentInfo(
  val ownerID: String,
  val type: String,
  val path: String? = null,
  val isFilePlay: Boolean = false
)
