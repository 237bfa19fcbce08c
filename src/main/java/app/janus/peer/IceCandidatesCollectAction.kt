/*
 * Sends a batch of trickled ICE candidates to the Janus plugin over the socket. The batch goes out
 * as one request unless that request holds no candidates. A trickle-complete request follows when
 * any candidate in the batch is flagged completed.
 */
package app.janus.peer

import app.janus.signaling.TrickleCandidatesPluginRequest
import app.janus.signaling.TrickleCompletePluginRequest
import janus.socket.SocketConnection

internal class IceCandidatesCollectAction(
    private val options: PluginData,
    private val sink: SocketConnection
) {
    suspend operator fun invoke(it: List<IceCandidate2>) {
        TrickleCandidatesPluginRequest(
            it,
            options
        ).apply {
            // The check is on the built request body, so an empty batch sends no trickle request.
            if (body.candidates.isNotEmpty()) {
                sink.dispatchMessage(this)
            }
        }
        // Проверяем на завершение отправки всех кандидатов
        if(it.any { x-> x.completed==true }){
            sink.dispatchMessage(TrickleCompletePluginRequest(options))
        }
    }
}
