/*
 * Handles a pair of nullable publisher connections: it sends the first one its default command,
 * then starts the second in the held scope, and skips either one if it is null.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.CoroutineScope
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionPublisher

private class ObservePublisherConnection2 (
    private val scope: CoroutineScope
) : suspend (PeerConnectionPublisher?, PeerConnectionPublisher?) -> Unit {

    override suspend fun invoke(
        first: PeerConnectionPublisher?,
        second: PeerConnectionPublisher?
    ) {
        first?.sendDefaultCommand()
        second?.startIn(scope)
    }
}
