/*
 * Turns the stream of recipient updates into a stream of recipients, with a fresh unwrapping
 * collector for every collect call.
 */
package janus.notes

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import notes.NotesRecipient
import notes.NotesRecipientUpdate

class MappedNotNullFlow(private val upstream: Flow<NotesRecipientUpdate>) : Flow<NotesRecipient> {
    override suspend fun collect(collector: FlowCollector<NotesRecipient>) {
        upstream.collect(MappedNotNullCollector(collector))
    }

    private class MappedNotNullCollector(
        private val collector: FlowCollector<NotesRecipient>
    ) : FlowCollector<NotesRecipientUpdate> {
        override suspend fun emit(value: NotesRecipientUpdate) {
            // Updates whose recipient is null are dropped, so downstream may see fewer items than
            // upstream.
            value.notesRecipient?.let { collector.emit(it) }
        }
    }
}
