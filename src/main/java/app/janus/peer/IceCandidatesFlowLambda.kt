/*
 * Builds a flow for a call session that batches the observer's ICE candidates and passes each
 * batch to IceCandidatesCollectAction for sending on the socket. The parameter is Any?, and the
 * cast throws ClassCastException for anything that is not a CallSession.
 */
package app.janus.peer

import janus.socket.SocketConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import rtc.media.CallSession

internal class IceCandidatesFlowLambda(
        private val options: PluginData,
        private val sink: SocketConnection
    ) : (Any?) -> Flow<Any?> {
        override fun invoke(it: Any?): Flow<Any?> {
            val peer = it as CallSession
            val candidates = batched(peer.observer.iceCandidateFlow)
            val collect = IceCandidatesCollectAction(
                options,
                sink
            )
            // onEach only attaches the sending step, so nothing is sent until the returned flow is
            // collected.
            return candidates.onEach { list -> collect(list) }
        }
}
