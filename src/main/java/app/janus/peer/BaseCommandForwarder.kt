package app.janus.peer

import kotlinx.coroutines.CoroutineScope

class BaseCommandForwarder(private val handler: PeerConnectionBase) {
    // Schedules a keep-alive without any delay
    suspend operator fun invoke(scope: CoroutineScope) {
        // Zero delay means the keep-alive is scheduled at once, never backed off.
        handler.keepAlive(scope, 0L)
    }
}
