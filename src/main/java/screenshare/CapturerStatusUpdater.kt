/*
 * Sets the capture size on the current share request twice, two seconds apart, skipping a null
 * request each time.
 */
package screenshare

import app.call.config.CaptureSize
import kotlinx.coroutines.delay

internal suspend fun updateCapturerStatus(
    screenShareOutManager: ScreenShareOutManager,
    it: CaptureSize
) {
    screenShareOutManager.shareRequest.value?.setCaptureSize(it)
    delay(2000)
    // The value is read again, so a request set during the delay also gets the size.
    screenShareOutManager.shareRequest.value?.setCaptureSize(it)
}
