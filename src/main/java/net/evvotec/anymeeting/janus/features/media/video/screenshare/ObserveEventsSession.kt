/*
 * Stops screen sharing when the value h_2.j takes from the session JSON differs from the socket
 * session config's userId. A missing config compares as null.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.serialization.json.JsonElement
import w5.h_2

internal suspend fun ScreenShareOutManager.onSessionConfig(json: JsonElement) {
    if (!(h_2.j(json) != socketConnection.getSessionConfig()?.userId)) return
    stopScreenShare()
}
