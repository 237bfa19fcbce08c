/*
 * Starts the first group of subscribers in the given scope, then sends the default command to the
 * second group. All starts are issued before any default command.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.CoroutineScope
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber

/**
 * @see
 *   net.evvotec.anymeeting.janus.features.media.video.screenshare.ScreenshareInManager.observeConnectionsStartedState
 */
private suspend fun startConnections(
  startedConnections: Collection<PeerConnectionSubscriber>,
  defaultConnections: Collection<PeerConnectionSubscriber>,
  scope: CoroutineScope
) {
  startedConnections.forEach { it.startIn(scope) }
  defaultConnections.forEach { it.sendDefaultCommand() }
}
