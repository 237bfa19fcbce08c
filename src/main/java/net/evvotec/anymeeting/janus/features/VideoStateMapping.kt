package net.evvotec.anymeeting.janus.features

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import session.ActiveSessionRecord

/**
 * The [mapping] is called on every state change to convert to client-specific state.
 */
@PublishedApi
internal class VideoStateMapping<out T>(
    private val origin: Flow<ActiveSessionRecord?>,
    private val mapping: (RtcPeerState) -> T
) : Flow<T> {

    /**
     * Each collection wraps the collector afresh, so every collector gets its own mapping of the
     * upstream records.
     */
    override suspend fun collect(collector: FlowCollector<T>) {
        origin.collect(VideoStateCollector(collector, mapping))
    }
}
