/*
 * Sends one batch of candidates to the socket, then an end marker if any candidate is flagged
 * completed.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import candidates.IceCandidate
import candidates.IceCandidateCollector
import messages.CandidatesEnd
import messages.CandidatesMessage
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection

internal suspend fun List<IceCandidate>.collectIceCandidates(
    collector: IceCandidateCollector,
    socket: SocketConnection
) {
    val message = CandidatesMessage(this, collector)
    // An empty message is skipped, but the end check below still runs.
    if (message.body.candidates.isNotEmpty()) {
        socket.send(message)
    }

    if (any { it.completed == true }) {
        socket.send(CandidatesEnd(collector))
    }
}
