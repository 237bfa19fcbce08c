/*
 * Collects video-room events and, for each one, waits 500 ms and then sets the subscriber's state
 * to CONNECTED; the event itself is never read.
 */
package app.janus.peer

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.janus.event.JanusEventVideoRoom
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectedStateCollector(
    private val subscriber: PeerConnectionSubscriber
) : FlowCollector<JanusEventVideoRoom> {
    private suspend fun delayThenConnect(){
        // emit suspends for this delay, so a plain upstream flow is held and events are handled at
        // most one per 500 ms.
        delay(500)
        subscriber.stateFlow.value = RtcPeerState.CONNECTED
    }

    override suspend fun emit(value: JanusEventVideoRoom) {
        delayThenConnect()
    }
}
