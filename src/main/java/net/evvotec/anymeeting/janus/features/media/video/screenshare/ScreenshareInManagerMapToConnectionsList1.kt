/*
 * Removes from the manager's subscriber pool every connection in the old list that is absent from
 * the new one; a null old list removes nothing.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import fa.ConnectionId

/**
 * @see
 *   net.evvotec.anymeeting.janus.features.media.video.screenshare.ScreenshareInManager.mapToConnectionsList
 */
private fun ScreenshareInManager.removeStaleConnections(
  connections: List<ConnectionId>?,
  newConnections: List<ConnectionId>
) =
  connections?.filter { it !in newConnections }?.forEach {
    subscriberConnectionsPool.removeSubscriber(it)
  }
