package net.evvotec.anymeeting.janus.features.analytics

import a9.BelmeVanEventMapper
import kotlinx.coroutines.flow.FlowCollector
import s8.BelmeVanEvent
import u8.JanusEvent

/**
 * Filtering map from Janus events to BelmeVan events; unmapped events are dropped.
 */
class JanusMessagesMappedCollector2(
    private val this_unsafeTransform: FlowCollector<BelmeVanEvent>,
    private val transform: BelmeVanEventMapper
) : FlowCollector<JanusEvent> {

    // Emits only the Janus events that map to an event.
    override suspend fun emit(value: JanusEvent) {
        val event = transform.fromJanusEvent(value)
        // Only non-null results reach the downstream collector.
        if (event != null) {
            this_unsafeTransform.emit(event)
        }
    }
}
