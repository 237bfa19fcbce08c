/*
 * Wraps each publisher from the upstream flow in a one-element list, so a stream of single
 * publishers becomes a stream of lists.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionPublisher

internal class ScreenShareOutManagerMap1(
    private val upstream: Flow<PeerConnectionPublisher>,
) : Flow<List<PeerConnectionPublisher>> {
    override suspend fun collect(collector: FlowCollector<List<PeerConnectionPublisher>>) {
        // Each list is emitted before the next upstream item is collected, so upstream order is
        // kept.
        upstream.collect { collector.emit(listOf(it)) }
    }
}
