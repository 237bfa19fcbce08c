package screenshare

import rtc.media.CaptureManager

internal class CapturerFlowContinuation {

    // Only the previous capturer is handled; the new one is left untouched.
    @Suppress("UNUSED_PARAMETER")
    suspend fun invoke(flow: CaptureManager?, next: CaptureManager?) {
        // A null previous capturer is skipped, so the first emission starts nothing.
        flow?.start(null)
    }
}
