/*
 * Run as a flow body, it emits nothing to its collector and only clears the peer's ICE candidate
 * replay cache, so new subscribers miss earlier candidates.
 */
package app.janus.peer

import app.janus.event.JanusEventTrickle
import kotlinx.coroutines.flow.FlowCollector

internal class IceCandidatesObserverJob(private val peer: PeerConnectionBase) :
    suspend (FlowCollector<JanusEventTrickle>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<JanusEventTrickle>) {
        // forget candidates replayed from an earlier collection
        peer.iceCandidateFlow.resetReplayCache()
    }
}
