package net.evvotec.anymeeting.janus.features.analytics

import a9.BelmeVanEventMapper
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState
import s8.BelmeVanEvent

/**
 * Filtering map from connection states to BelmeVan events; states the mapper returns null for are
 * dropped.
 */
class JanusMessagesMappedCollector1(
    private val this_unsafeTransform: FlowCollector<BelmeVanEvent>,
    private val transform: BelmeVanEventMapper
) : FlowCollector<ConnectionState> {

    // Emits only the connection states that map to an event.
    override suspend fun emit(value: ConnectionState) {
        val event = transform.fromConnectionState(value)
        // Null means the state has no analytics event, so it is skipped rather than emitted.
        if (event != null) {
            this_unsafeTransform.emit(event)
        }
    }
}
