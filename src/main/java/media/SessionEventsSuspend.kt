/*
 * Reports session statistics through the device controller when all session data is present and
 * E2EE is not salt-only. It then emits to the mic-mute flow whether the report happened.
 */
package media

import app.call.media.E2eeState
import app.call.media.NodeConnectionInfo
import janus.event.NodeEventInitialPayload
import app.analytics3.StatsMapper

internal class SessionEventsSuspend(
    private val duration: Long?,
    private val session: NodeConnectionInfo?,
    private val info: NodeEventInitialPayload?,
    private val state: E2eeState,
    private val manager: MediaManager,
) {
    suspend operator fun invoke() {
        val isActiveFlow = manager.getMicMuteFlow()
        // Any null input, or a salt-only E2EE state, skips the report and emits false instead of
        // true.
        if (duration != null && session != null && info != null && !state.hasSaltOnly()) {
            // High precision is set from the SFU publisher id size before the report is made; that
            // size is null when sfuPayload is null.
            StatsMapper.setHighPrecision(info.sfuPayload?.publisherIdSize)
            manager.getDeviceController().reportSession(duration, session, info)
            isActiveFlow.emit(true)
        } else {
            isActiveFlow.emit(false)
        }
    }
}
