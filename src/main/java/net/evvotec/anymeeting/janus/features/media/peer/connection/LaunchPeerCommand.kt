/*
 * Suspend command that launches the peer in the scope it runs in, through the one-argument
 * launchPeer call.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.CoroutineScope

internal class LaunchPeerCommand(private val peer: PeerConnectionBase) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        peer.launchPeer(scope)
    }
}
