package screenshare

import app.janus.peer.PeerConnectionPublisher
import kotlinx.coroutines.CoroutineScope

class ScreenShareOutConnectionStateCoroutine(private val scope: CoroutineScope) {

    suspend operator fun invoke(
        connection: PeerConnectionPublisher?,
        newConnection: PeerConnectionPublisher?
    ) {
        // The previous publisher is released before the new one is started.
        connection?.disconnect()
        // Either argument may be null, so this can only stop, only start, or swap publishers.
        newConnection?.connect(scope)
    }
}
