/*
 * Maps each emitted list of subscribers to their videoData flows, one per subscriber in the same
 * order, and passes that list downstream.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber
import s9.ActiveSessionRecord

class MapSubscribersCollector(
    private val downstream: FlowCollector<List<Flow<ActiveSessionRecord>>>
) : FlowCollector<List<PeerConnectionSubscriber>> {

    override suspend fun emit(value: List<PeerConnectionSubscriber>) {
        // An empty subscriber list becomes an empty list of flows.
        downstream.emit(value.map { it.videoData })
    }
}
