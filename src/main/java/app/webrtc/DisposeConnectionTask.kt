/*
 * Disposes the given peer connection when run is called; runCatching discards any exception that
 * dispose throws.
 */
package app.webrtc

import am.webrtc.PeerConnection
import kotlinx.coroutines.CoroutineScope

class DisposeConnectionTask(
    private val scope: CoroutineScope,
    private val connection: PeerConnection
) {

    fun run() {
        runCatching { connection.dispose() }
    }
}
