package net.evvotec.anymeeting.janus.features.analytics

import a9.BelmeVanEventMapper
import kotlinx.coroutines.flow.FlowCollector
import m8.SessionEvent
import s8.BelmeVanEvent

/**
 * Filtering map from session events to BelmeVan events; unmapped events are dropped.
 */
class JanusMessagesMappedCollector3(
    private val this_unsafeTransform: FlowCollector<BelmeVanEvent>,
    private val transform: BelmeVanEventMapper
) : FlowCollector<SessionEvent> {

    // Emits only the session events that map to an event.
    override suspend fun emit(value: SessionEvent) {
        val event = transform.fromSessionEvent(value)
        // A null mapping means the session event is not reported.
        if (event != null) {
            this_unsafeTransform.emit(event)
        }
    }
}
