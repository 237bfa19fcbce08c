package app.janus.flow

import rtc.media.CaptureManager

class CapturerReleaseHandler :
    suspend (CaptureManager?, CaptureManager?) -> Unit {

    // Releases the previous capturer when a new one replaces it.
    override suspend fun invoke(
        capturer: CaptureManager?,
        next: CaptureManager?
    ) {

        // Only the previous capturer is released; next is left untouched, and a null previous does
        // nothing.
        capturer?.updateConfig(null)
    }
}
