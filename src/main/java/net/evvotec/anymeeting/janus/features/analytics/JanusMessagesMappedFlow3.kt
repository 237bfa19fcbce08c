/*
 * Turns a session event flow into BelmeVan events by collecting the upstream through
 * JanusMessagesMappedCollector3, which drops any event the mapper returns null for.
 */
package net.evvotec.anymeeting.janus.features.analytics

import a9.BelmeVanEventMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import m8.SessionEvent
import s8.BelmeVanEvent

class JanusMessagesMappedFlow3(
    private val this_unsafeTransform: Flow<SessionEvent>
) : Flow<BelmeVanEvent> {

    override suspend fun collect(collector: FlowCollector<BelmeVanEvent>) {
        this_unsafeTransform.collect(JanusMessagesMappedCollector3(collector, BelmeVanEventMapper))
    }
}
