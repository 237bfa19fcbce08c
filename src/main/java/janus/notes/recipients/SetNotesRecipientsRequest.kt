package janus.notes.recipients

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import janus.notes.recipients.SetNotesRecipientsRequest.RecipientValue
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import notes.NotesRecipient

class SetNotesRecipientsRequest(recipient: NotesRecipient) :
    ClientEvent<SetNotesRecipientsRequest.RecipientValue>(
        "set-notes-recipients",
        RecipientValue(recipient)
    ) {

    /**
     * Only the payload is encoded, so the JSON is {"newValue": ...}. The event name is not part of
     * this string, and the recipient is written under "newValue".
     */
    override fun toJson(): String = JsonConfig.lenientJson.encodeToString(data)

    @Serializable
    data class RecipientValue(@SerialName("newValue") private val recipient: NotesRecipient)
}
