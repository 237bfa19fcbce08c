/*
 * Disposes the current peer, if one is held; the collector and cause arguments are unused.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.FlowCollector

internal class StartInDisposeHandler(private val base: PeerConnectionBase) {
    suspend operator fun invoke(collector: FlowCollector<*>, cause: Throwable) {
        base.peerFlow.value?.dispose()
    }
}
