/*
 * Takes two nullable SIP connections: sends the first one its default command, then starts the
 * second in the held scope, and skips either one if it is null.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.CoroutineScope
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSip

private class ObservePublisherFreeswitchConnection1 (
    private val scope: CoroutineScope
) : suspend  (PeerConnectionSip?, PeerConnectionSip?) -> Unit {

    override suspend fun invoke(
        first: PeerConnectionSip?,
        second: PeerConnectionSip?
    ) {
        first?.sendDefaultCommand()
        second?.startIn(scope)
    }
}
