/*
 * Prunes disposed connections from the participant set of AnnotationInManager.
 */
package annotation

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import kotlinx.coroutines.flow.update

class CleanUpDisconnected(
    val annotationInManager: AnnotationInManager
) {

    suspend operator fun invoke(states: List<RtcPeerState>) {
        // Runs only when some state is DISPOSED; the filter reads each connection's current state,
        // and LinkedHashSet keeps the order.
        if (states.contains(RtcPeerState.DISPOSED))
            annotationInManager.participants.update { current ->
                current.filter { it.stateFlow.value != RtcPeerState.DISPOSED }.toCollection(LinkedHashSet())
            }

    }
}
