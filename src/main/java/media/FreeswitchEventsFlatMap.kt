/*
 * Chooses which peer-state flow to forward, based on the E2EE state, and emits every value from
 * that flow into the collector until it completes.
 */
package media

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.media.E2eeState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

internal class FreeswitchEventsFlatMap(
    private val manager: MediaManager,
) {
    suspend operator fun invoke(collector: FlowCollector<RtcPeerState>, e2eeState: E2eeState): Unit =
        collector.emitAll(
            when {
                // Salt-only is checked before hasSalt, so when both are true nothing is emitted.
                e2eeState.hasSaltOnly() -> emptyFlow()
                e2eeState.hasSalt() -> manager.videoState
                else -> manager.sipState
            },
        )
}
