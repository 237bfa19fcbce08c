/*
 * Sends a SignalingMessage through the manager's messenger each time it is invoked with true;
 * false sends nothing.
 */
package screenshare

import app.annotation.messages.SignalingMessage

class ScreenShareInStateCollector(
    val manager: ScreenshareInManager
) {
    suspend operator fun invoke(isScreenSharingIn: Boolean) {
        if (isScreenSharingIn) {
            manager.messenger.send(SignalingMessage(9))
        }
    }
}
