/*
 * Carries a change of notes recipient, read from the "newValue" key, and both fields become null
 * when their keys are missing.
 */
package notes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.node.message.notes.data.NotesRecipientUpdate")
data class NotesRecipientUpdate(
    @SerialName("newValue")
    val notesRecipient: NotesRecipient? = null,
    val attendantId: String? = null
)
