/*
 * Handles restart-video-play events by restarting the matching subscriber connection.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import d9.VideoEvent
import fa.PeerConnectionCommand
import kotlinx.coroutines.flow.first

internal suspend fun ScreenshareInManager.restartVideoPlay(event: VideoEvent) {
    if (event.name != "restart-video-play") return
    // Reads the current list only once; a null list or no matching id does nothing.
    subscriberConnections.first()?.firstOrNull { it.config.id == event.id }?.sendCommand(PeerConnectionCommand.Restart)
}
