/*
 * Maps each list of connection ids to subscribers taken from the manager's subscriber pool,
 * commits the pool, then emits the subscribers in the same order as the ids.
 */
package net.evvotec.anymeeting.janus.features.media.video

import connection.ConnectionId
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber

class ConnectionsListCollector(
        private val collector: FlowCollector<List<PeerConnectionSubscriber>>,
        private val manager: VideoInManager
) : FlowCollector<@JvmSuppressWildcards List<ConnectionId>> {

    override suspend fun emit(value: List<ConnectionId>) {
        // obtain runs once per id, duplicates included, and every call finishes before commit; an
        // empty id list still commits and emits an empty list.
        val connectionsList = value.map {
            manager.subscriberConnectionsPool.obtain(it)
        }
        // Called once all subscribers for this list have been obtained
        manager.subscriberConnectionsPool.commit()
        collector.emit(connectionsList)
    }

}
