/*
 * Disconnects the previous publisher before starting the new one in the given scope; a null on
 * either side skips that step.
 */
package screenshare

import app.janus.peer.SipPeerConnection
import kotlinx.coroutines.CoroutineScope

internal suspend fun publisherConnectionSetup(
    previousPublisher: SipPeerConnection?,
    newConnection: SipPeerConnection?,
    coroutineScope1: CoroutineScope,
) {
    previousPublisher?.disconnect()
    newConnection?.start(
        coroutineScope1
    )
}
