/*
 * Passes the publisher through only while connected, and otherwise yields null.
 */
package screenshare

import app.janus.peer.PeerConnectionPublisher

class ScreenShareOutConnectedFilterCoroutine {

    operator fun invoke(connection: PeerConnectionPublisher?, connected: Boolean): PeerConnectionPublisher? {
        return if (!connected) {
            null
        } else {
            connection
        }
    }
}
