/*
 * Maps each upstream list of subscribers to a list of their room-state flows and emits it
 * downstream, one flow per subscriber, in order. Each collect starts its own upstream collection,
 * wrapped in MappingCollector.
 */
package app.janus.flow

import app.janus.peer.PeerConnectionSubscriber
import app.call.config.VideoConnectionInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpeakerListFlow(private val upstream: Flow<List<PeerConnectionSubscriber>>) : Flow<List<Flow<VideoConnectionInfo>>> {
    override suspend fun collect(collector: FlowCollector<List<Flow<VideoConnectionInfo>>>) {
        upstream.collect(MappingCollector(collector))
    }

    private class MappingCollector(private val downstream: FlowCollector<List<Flow<VideoConnectionInfo>>>) : FlowCollector<List<PeerConnectionSubscriber>> {
        override suspend fun emit(value: List<PeerConnectionSubscriber>) {
            // The list is presized to the subscriber count, and an empty input still emits an
            // empty list.
            val collection = ArrayList<Flow<VideoConnectionInfo>>(value.size)
            for (subscriber in value) {
                collection.add(subscriber.getRoomStateFlow())
            }
            downstream.emit(collection)
        }
    }
}
