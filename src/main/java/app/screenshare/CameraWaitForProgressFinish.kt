package app.screenshare

import app.screenshare.CameraCapturerManager.CameraProgressListener
import app.util.awaitCloseWithTimeout
import kotlinx.coroutines.channels.ProducerScope

/**
 * Attaches the channel first, so the listener can send into it before any early result is checked.
 */
private suspend fun ProducerScope<Boolean>.waitForProgressFinish(listener: CameraProgressListener) {
    CameraProgressListener.attachChannel(listener, this)
    // If progress is already finished, the current result is sent and the channel closed at once; the
    // wait below then returns.
    if (CameraProgressListener.isProgressFinished(listener)) {
        send(CameraProgressListener.progressResult(listener))
        this.close()
    }

    // Fails the channel with an error if it is not closed within 5000 ms.
    awaitCloseWithTimeout(
        timeout = 5000,
        onTimeout = {
            close(IllegalStateException("Capture start timeout"))
        }
    )
}
