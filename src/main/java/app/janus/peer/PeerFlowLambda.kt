/*
 * Builds a flow for a call session from whenTrue, given the description flag and DataChannelFlow,
 * and adds each candidate it emits to the session.
 */
package app.janus.peer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach
import rtc.media.CallSession

internal class PeerFlowLambda(private val owner: PeerConnectionBase) : (Any?) -> Flow<Any?> {

    override fun invoke(it: Any?): Flow<Any?> {
        val peer = it as CallSession

        // The flag is true only when both descriptions are set; combine waits for a first value
        // from each flow and recomputes on every later change of either.
        val whenDescriptions = owner
            .remoteDescriptionFlow
            .combine(
                owner.localDescriptionFlow
            ) { remote, local ->
                remote && local
            }
        val candidates = whenTrue(whenDescriptions, DataChannelFlow(owner))
        val addCandidate = AddIceCandidateObserverAction(peer)
        // Candidates are added only while the returned flow is collected.
        return candidates.onEach { candidate ->
            addCandidate(candidate)
        }

    }
}
