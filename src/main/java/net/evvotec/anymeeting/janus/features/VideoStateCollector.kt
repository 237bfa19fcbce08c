package net.evvotec.anymeeting.janus.features

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import session.ActiveSessionRecord

/**
 * The [mapping] is called on every state change to convert to client-specific state.
 */
@PublishedApi
internal class VideoStateCollector<T>(
    private val collector: FlowCollector<T>,
    private val mapping: (RtcPeerState) -> T
) : FlowCollector<ActiveSessionRecord?> {

    /**
     * A null record maps as DISPOSED, so the mapping always receives a state and never sees null.
     */
    override suspend fun emit(value: ActiveSessionRecord?) {
        collector.emit(mapping(value?.state ?: RtcPeerState.DISPOSED))
    }
}
