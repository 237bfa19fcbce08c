/*
 * Wraps a JoinMessage flow and passes on only those whose message text is non-null and not blank.
 */
package attendee2

import janus.event.JoinMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WaitingRoomFlowFilter(private val upstream: Flow<JoinMessage>) : Flow<JoinMessage> {
    override suspend fun collect(collector: FlowCollector<JoinMessage>) {
        upstream.collect { joinMessage ->
            val message = joinMessage.message
            // Whitespace-only text such as "  " is dropped, because isBlank treats it as empty.
            if (message != null && !message.isBlank()) {
                collector.emit(joinMessage)
            }
        }
    }
}
