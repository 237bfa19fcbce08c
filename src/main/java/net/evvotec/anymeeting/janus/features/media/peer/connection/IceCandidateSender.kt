/*
 * Forwards ICE candidates to the given RtcConnection, one per call.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import l8.RtcConnection
import t8.IceCandidate

internal class IceCandidateSender(private val connection: RtcConnection) : suspend (IceCandidate) -> Unit {
    override suspend fun invoke(candidate: IceCandidate) {
        // A candidate whose value is null is dropped and never reaches the connection.
        if (candidate.value != null) connection.addIceCandidate(candidate)
    }
}
