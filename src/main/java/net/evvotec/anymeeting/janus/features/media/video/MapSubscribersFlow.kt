/*
 * Wraps an upstream flow of subscriber lists so that collecting it yields each subscriber's
 * videoData flows instead. It does no work until collected, and each collect call starts a new
 * upstream collection.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber
import s9.ActiveSessionRecord

class MapSubscribersFlow(
    private val upstream: Flow<List<PeerConnectionSubscriber>>
) : Flow<List<Flow<ActiveSessionRecord>>> {

    override suspend fun collect(collector: FlowCollector<List<Flow<ActiveSessionRecord>>>) {
        upstream.collect(
            MapSubscribersCollector(collector)
        )
    }
}
