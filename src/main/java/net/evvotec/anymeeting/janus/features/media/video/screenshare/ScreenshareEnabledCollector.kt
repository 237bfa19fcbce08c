/*
 * Sends a ScreenshareRequest over the socket each time enabling is reported; disabling sends
 * nothing.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import requests.ScreenshareRequest

internal class ScreenshareEnabledCollector(private val manager: ScreenshareInManager) {
    operator fun invoke(enabled: Boolean) {
        if (enabled) {
            manager.socketConnection.send(ScreenshareRequest(9))
        }
    }
}
