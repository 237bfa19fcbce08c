/*
 * Turns a Janus event flow into BelmeVan events by collecting the upstream through
 * JanusMessagesMappedCollector2, which drops any event the mapper returns null for.
 */
package net.evvotec.anymeeting.janus.features.analytics

import a9.BelmeVanEventMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import s8.BelmeVanEvent
import u8.JanusEvent

class JanusMessagesMappedFlow2(
    private val this_unsafeTransform: Flow<JanusEvent>
) : Flow<BelmeVanEvent> {

    override suspend fun collect(collector: FlowCollector<BelmeVanEvent>) {
        this_unsafeTransform.collect(JanusMessagesMappedCollector2(collector, BelmeVanEventMapper))
    }
}
