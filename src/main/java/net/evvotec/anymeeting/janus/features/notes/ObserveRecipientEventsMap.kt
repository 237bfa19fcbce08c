/*
 * Turns a flow of recipient events into a flow of recipients. Each collection wraps the downstream
 * collector, so events without a recipient are skipped.
 */
package net.evvotec.anymeeting.janus.features.notes

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import messages.NotesRecipientEvent
import net.evvotec.anymeeting.janus.data.model.node.message.notes.data.NotesRecipient

class ObserveRecipientEventsMap(
    private val upstream: Flow<NotesRecipientEvent>,
) : Flow<NotesRecipient> {

    override suspend fun collect(collector: FlowCollector<NotesRecipient>) {
        upstream.collect(
            ObserveRecipientEventsMapCollector(collector)
        )
    }
}
