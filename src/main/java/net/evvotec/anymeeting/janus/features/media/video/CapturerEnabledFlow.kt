/*
 * Builds a Boolean flow for one capturer by combining SIP state, camera id, E2EE state and preview
 * setting through PublisherEnabledMapper, drops undecided null results, and passes each remaining
 * decision to the manager's updatePublisher. Nothing runs until the returned flow is collected.
 */
package net.evvotec.anymeeting.janus.features.media.video

import capture.Capturer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach

class CapturerEnabledFlow(
    private val manager: VideoOutManager,
    private val cameraIds: Flow<String?>
) {
    operator fun invoke(capturer: Capturer): Flow<Boolean> {
        return EnabledFilterFlow(
            combine(
                manager.getSipState(),
                cameraIds,
                manager.getE2eeState(),
                manager.getPreviewEnabled(),
                PublisherEnabledMapper()::map
            )
        ).onEach {
            PublisherEnabledCollector(manager, capturer).handle(it)
        }
    }
}
