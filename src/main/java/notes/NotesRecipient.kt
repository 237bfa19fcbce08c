/*
 * Says who notes are sent to, serialized as "all" or "hostOnly" under a fixed serial type name.
 */
package notes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.node.message.notes.data.NotesRecipient")
enum class NotesRecipient {
    @SerialName("all")
    ALL,
    @SerialName("hostOnly")
    HOST_ONLY
}
