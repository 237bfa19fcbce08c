/*
 * Turns a flow of connection states into a flow of BelmeVan events by wrapping each downstream
 * collector in JanusMessagesMappedCollector1, which drops states that do not map to an event.
 */
package net.evvotec.anymeeting.janus.features.analytics

import a9.BelmeVanEventMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState
import s8.BelmeVanEvent

class JanusMessagesMappedFlow1(
    private val this_unsafeTransform: Flow<ConnectionState>
) : Flow<BelmeVanEvent> {

    override suspend fun collect(collector: FlowCollector<BelmeVanEvent>) {
        // Each collect call starts a new collection of the upstream flow.
        this_unsafeTransform.collect(JanusMessagesMappedCollector1(collector, BelmeVanEventMapper))
    }
}
