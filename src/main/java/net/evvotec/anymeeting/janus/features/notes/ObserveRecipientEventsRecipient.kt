/*
 * Stores each received recipient as the manager's current recipient state, replacing any earlier
 * value.
 */
package net.evvotec.anymeeting.janus.features.notes

import net.evvotec.anymeeting.janus.data.model.node.message.notes.data.NotesRecipient

class ObserveRecipientEventsRecipient(
    private val notesManager: NotesManager
) {

    suspend operator fun invoke(recipient: NotesRecipient) {
        notesManager.recipientState.value = recipient
    }
}
