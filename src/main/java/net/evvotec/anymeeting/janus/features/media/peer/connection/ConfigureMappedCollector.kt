/*
 * Receives configure responses and forwards each one's session description to the wrapped
 * collector.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.FlowCollector
import responses.ConfigureResponse
import sdp.SessionDescription

internal class ConfigureMappedCollector<T : Any?>(
    private val collector: FlowCollector<SessionDescription>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values must be ConfigureResponse, or the cast throws.
        val mapped: SessionDescription = (value as ConfigureResponse).sessionDescription

        collector.emit(mapped)
    }
}
