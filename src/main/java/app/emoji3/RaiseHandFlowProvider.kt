/*
 * Sends a MeetingStateMessage via the view model's service and returns the decoded payloads.
 * Errors go to the empty handle, so the flow ends without throwing.
 */
package app.emoji3

import app.annotation.messages.MeetingStateMessage
import janus.event.NodeEventInitialPayload
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal class RaiseHandFlowProvider(
    private val manager: MivoRixViewModel,
) {
    operator fun invoke(): Flow<NodeEventInitialPayload> {
        return manager.service.sendRequest(
            MeetingStateMessage(6), NodeEventInitialPayload.serializer(), 10000L,
        ).catch { handle(it) }
    }
}
