/*
 * Ends outgoing screen sharing by setting the manager's current sharing session to null.
 */
package screenshare

import rtc.media.CaptureManager

class ScreenShareOutDisconnectCoroutine(private val manager: ScreenShareOutManager) {
    suspend operator fun invoke(captureManager: CaptureManager) {
        manager.sharingSession.value = null
    }
}
