/*
 * Flow adapter whose collection runs each upstream id list through ConnectionsListCollector, so
 * every downstream emission is a subscriber list and each one follows a pool commit on the shared
 * manager.
 */
package net.evvotec.anymeeting.janus.features.media.video

import connection.ConnectionId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber

class ConnectionsListMapper(
        private val upstream: Flow<@JvmSuppressWildcards List<ConnectionId>>,
        private val manager: VideoInManager
) : Flow<List<PeerConnectionSubscriber>> {

    override suspend fun collect(collector: FlowCollector<List<PeerConnectionSubscriber>>) {
        upstream.collect(ConnectionsListCollector(collector, manager))
    }

}
