/*
 * Turns each emitted list of connection ids into subscribers from the manager's pool and applies a
 * simulcast room configuration to each one. It then refreshes the pool and emits the subscribers
 * in the same order as the ids.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import fa.ConnectionId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber
import s9.SimulcastConfig

/**
 * @see
 *   net.evvotec.anymeeting.janus.features.media.video.screenshare.ScreenshareInManager.mapToConnectionsList
 */
private class ScreenshareInManagerMapToConnectionsListInlinedMap1(
  private val upstream: Flow<List<ConnectionId>>,
  private val manager: ScreenshareInManager
) : Flow<List<PeerConnectionSubscriber>> {
  override suspend fun collect(collector: FlowCollector<List<PeerConnectionSubscriber>>) {
    upstream.collect {
      val subscribers =
        it.map { connectionId ->
          manager.subscriberConnectionsPool.subscriberFor(connectionId).apply {
            setRoomConfig(SimulcastConfig(2, 2))
          }
        }

      // Refresh runs after every subscriber for this list has been fetched and configured, and
      // before emission; an empty id list still refreshes and emits an empty list.
      manager.subscriberConnectionsPool.refresh()
      collector.emit(subscribers)
    }
  }
}
