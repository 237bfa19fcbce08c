/*
 * Maps each upstream trickle event to the ICE candidate it carries, emitting one candidate per
 * event in order.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import events.TrickleEvent

import ice.IceCandidate

class TrickleEventCandidates(
    private val upstream: Flow<TrickleEvent>
) : Flow<IceCandidate> {
    override suspend fun collect(collector: FlowCollector<IceCandidate>) {
        upstream.collect { collector.emit(it.candidate()) }
    }
}
