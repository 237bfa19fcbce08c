/*
 * Unwraps each recipient event, forwarding its recipient downstream and dropping events whose
 * recipient is null, so downstream never receives null.
 */
package net.evvotec.anymeeting.janus.features.notes

import kotlinx.coroutines.flow.FlowCollector
import messages.NotesRecipientEvent
import net.evvotec.anymeeting.janus.data.model.node.message.notes.data.NotesRecipient

class ObserveRecipientEventsMapCollector(
    private val downstream: FlowCollector<NotesRecipient>,
) : FlowCollector<NotesRecipientEvent> {

    override suspend fun emit(value: NotesRecipientEvent) {
        value.recipient?.let {
            downstream.emit(it)
        }
    }
}
