/*
 * Serializable record of a typing participant, with name and id both optional and defaulting to
 * null.
 */
package chat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.chat.TypingAttendant")
data class TypingAttendant(val name : String? = null, val id: Long? = null)
