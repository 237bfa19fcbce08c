/*
 * Applies each uplink video restriction to the shared manager by logging it, recording the
 * wall-clock switch time and storing it as outgoingAudioOnly.
 */
package app.network

import app.call.media.VideoRestriction

internal class UpLinkLimitModeCollector(private val manager: MeetingNetworkManager) {
    suspend operator fun invoke(value: VideoRestriction) {
        manager.logger.d("New upLink limit mode = $value")
        manager.lastSwitchTime = System.currentTimeMillis()
        manager.outgoingAudioOnly = value
    }
}
